/*
 * Declares an empty public helper class that holds no fields, methods or state.
 */
package com.vellaria.transflonowplus.data.model.helpers.geofence;

public class GeoLocationHelper {
}
