/*
 * Gson model for one location entry in a weather zone response: the coordinate, an id and name,
 * clouds, wind, temperature, a time value and weather conditions. Only getters are provided, so
 * its fields are set only by deserialization.
 */
package com.vellaria.transflonowplus.processor.weather.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class WeatherZoneItemModel {

    private CloudsModel clouds;
    /**
     * Filled from the JSON "coord" member, and used as the marker position in the zone operation.
     */
    private LatLng coord;
    private long id;
    private String name;
    private WeatherModel[] weather;

    private WindModel wind;

    /**
     * Unlike ForecastItemModel, this value is returned exactly as parsed, with no conversion to
     * milliseconds.
     */
    @SerializedName("dt")
    private long dataTime;

    @SerializedName("main")
    private TemperatureModel temperatureModel;

    public CloudsModel getClouds() {
        return clouds;
    }

    public LatLng getCoord() {
        return coord;
    }

    public long getDataTime() {
        return dataTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TemperatureModel getTemperatureModel() {
        return temperatureModel;
    }

    /**
     * Only the first element of the weather array is exposed; null or empty gives null.
     */
    public WeatherModel getWeather() {
        return this.weather == null || this.weather.length <= 0 ? null : this.weather[0];
    }

    public WindModel getWind() {
        return wind;
    }
}
