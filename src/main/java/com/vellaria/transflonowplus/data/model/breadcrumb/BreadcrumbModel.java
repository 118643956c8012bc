package com.vellaria.transflonowplus.data.model.breadcrumb;

/**
 * One recorded position of the device. The time stamp has the upload date format
 * "MM/dd/yyyy HH:mm:ss Z".
 */
public class BreadcrumbModel {
    private double latitude;
    private double longitude;
    private String timeStamp;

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

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
