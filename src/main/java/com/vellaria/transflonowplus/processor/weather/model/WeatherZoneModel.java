package com.vellaria.transflonowplus.processor.weather.model;

/**
 * Answer of the zone call: the current weather of each place in the box.
 */
public class WeatherZoneModel {

    private WeatherZoneItemModel[] list;

    public WeatherZoneItemModel[] getList() {
        return list;
    }
}
