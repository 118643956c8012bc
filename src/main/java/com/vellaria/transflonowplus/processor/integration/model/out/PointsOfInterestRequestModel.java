package com.vellaria.transflonowplus.processor.integration.model.out;

/**
 * Body of the points of interest request for one load.
 */
public class PointsOfInterestRequestModel {

    private final String loadNumber;

    public PointsOfInterestRequestModel(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    @Override
    public String toString() {
        return "PointsOfInterestRequestModel{loadNumber='" + loadNumber + "'}";
    }
}
