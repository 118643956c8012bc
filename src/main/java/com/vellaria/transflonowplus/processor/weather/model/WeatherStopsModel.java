/*
 * Holds the list of stops from a weather-stops answer. The getter returns the list itself, or null
 * when it is unset.
 */
package com.vellaria.transflonowplus.processor.weather.model;

import com.vellaria.transflonowplus.data.model.loads.StopModel;

import java.util.List;

/**
 * Answer of the weather stops call.
 */
public class WeatherStopsModel {

    private List<StopModel> stops;

    public List<StopModel> getStops() {
        return stops;
    }
}
