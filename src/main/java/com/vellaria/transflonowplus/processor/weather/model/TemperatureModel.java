package com.vellaria.transflonowplus.processor.weather.model;

/**
 * The "main" block of a zone entry.
 */
public class TemperatureModel {

    private double temp;

    public double getTemp() {
        return temp;
    }
}
