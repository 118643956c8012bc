/*
 * Wraps a list of geofence locations; the list is null after the no-argument constructor and is
 * stored by reference when passed in.
 */
package com.vellaria.transflonowplus.data.model.geofence;

import java.util.List;

public class GeofenceLocationResponseModel {

	private List<GeofenceLocation> locationList;
	
	public GeofenceLocationResponseModel() {
	}
	
	public GeofenceLocationResponseModel(List<GeofenceLocation> locations) {
		this.locationList = locations;
	}
	
	public List<GeofenceLocation> getLocationList() {
		return locationList;
	}
}
