/*
 * Request listing event ids; it starts empty and callers fill it through the returned live list.
 */
package com.vellaria.transflonowplus.data.model.geofence;

import java.util.ArrayList;
import java.util.List;

public class GeofenceLocationRequestModel {

	private List<Integer> eventIds = new ArrayList<>();
	
	public List<Integer> getEventIds() {
		return this.eventIds;
	}
}
