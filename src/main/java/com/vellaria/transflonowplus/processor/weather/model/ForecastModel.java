package com.vellaria.transflonowplus.processor.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Daily forecast answer: status code, city and one entry per day.
 */
public class ForecastModel {

    @SerializedName("cod")
    private int code;

    private CityModel city;

    private List<ForecastItemModel> list;

    public int getCode() {
        return code;
    }

    public CityModel getCity() {
        return city;
    }

    public List<ForecastItemModel> getList() {
        return list;
    }
}
