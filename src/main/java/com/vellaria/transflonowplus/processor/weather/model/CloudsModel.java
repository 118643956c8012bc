package com.vellaria.transflonowplus.processor.weather.model;

/**
 * Cloudiness of a zone entry, in percent.
 */
public class CloudsModel {

    private int all;
}
