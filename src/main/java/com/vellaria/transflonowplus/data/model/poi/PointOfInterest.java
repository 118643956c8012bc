/*
 * Holds a map point with its name, type, two description lines, price, coordinates and two flags.
 * It is a plain mutable holder with no parsing or parceling: the caller sets every value, and
 * coordinates default to 0.0, flags to false and strings to null.
 */
package com.vellaria.transflonowplus.data.model.poi;

/**
 * A point shown on a map (fuel stop, weather hazard, trailer, stop) with the lines its details
 * view shows.
 */
public class PointOfInterest {
    private String name;
    /**
     * Has a setter but no getter in this class.
     */
    private String type;
    private String descriptionLine2;
    private String descriptionLine3;
    /**
     * Kept as a string, so no numeric format is applied or checked here.
     */
    private String price;
    /**
     * A point whose coordinates were never set sits at 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private boolean secondary;
    private boolean forecastAllowed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescriptionLine2() {
        return descriptionLine2;
    }

    public void setDescriptionLine2(String descriptionLine2) {
        this.descriptionLine2 = descriptionLine2;
    }

    public String getDescriptionLine3() {
        return descriptionLine3;
    }

    public void setDescriptionLine3(String descriptionLine3) {
        this.descriptionLine3 = descriptionLine3;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public boolean isForecastAllowed() {
        return forecastAllowed;
    }

    public void setForecastAllowed(boolean forecastAllowed) {
        this.forecastAllowed = forecastAllowed;
    }
}
