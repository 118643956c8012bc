package com.vellaria.transflonowplus.processor.integration.model.out;

/**
 * Body of the fuel network request: the map center and the radius in miles.
 */
public class FuelNetworkRequestModel {

    private double latitude;
    private double longitude;
    private int radius;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
