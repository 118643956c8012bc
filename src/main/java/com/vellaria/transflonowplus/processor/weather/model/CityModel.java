/*
 * Holds a city's name, country and coordinates. Nothing in the class assigns the fields, so each
 * getter returns the filled-in value, or null when it is unset.
 */
package com.vellaria.transflonowplus.processor.weather.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A city of the forecast and find-city answers.
 */
public class CityModel {

    private String name;
    private String country;
    private LatLng coord;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public LatLng getCoord() {
        return coord;
    }
}
