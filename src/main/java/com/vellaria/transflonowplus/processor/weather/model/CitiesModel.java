package com.vellaria.transflonowplus.processor.weather.model;

import java.util.List;

/**
 * Answer of the find-city call: the cities nearest to a point, nearest first.
 */
public class CitiesModel {

    private List<CityModel> list;

    public List<CityModel> getList() {
        return list;
    }
}
