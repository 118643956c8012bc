package com.vellaria.transflonowplus.processor.weather.model;

/**
 * Wind of a zone entry: speed and direction in degrees.
 */
public class WindModel {

    private double speed;
    private double deg;
}
