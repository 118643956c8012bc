/*
 * Shows fuel stops from a GeoJSON object as a styled layer on a Google map, and maps tapped
 * markers back to fuel stop models. buildFuelNetworkMap takes the layer off the map and empties
 * the lookup. Then, on an io thread, it turns each feature into a PointOfInterest stored under a
 * "type/key" string, writes that string into the feature's snippet, and picks one of four cached
 * icons. The matching feature, or null, reaches the caller's observer on the main thread. The
 * build never puts the layer back; addLayerToMap does, and getFuelPoint reads keys from marker
 * snippets.
 */
package com.vellaria.transflonowplus.util.fuelnetwork;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPointStyle;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.poi.PointOfInterest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FuelNetworkHelper {

    private final GeoJsonLayer layer;

    private BitmapDescriptor fuelStopPrimaryIcon;
    private BitmapDescriptor fuelStopPrimaryIconSelected;

    private BitmapDescriptor fuelStopIcon;
    private BitmapDescriptor fuelStopIconSelected;

    private final Map<String, PointOfInterest> points;
    private final GoogleMap mGoogleMap;

    private Context mContext;

    /**
     * Parses the GeoJSON into a layer right away but does not add it to the map.
     */
    public FuelNetworkHelper(Context applicationContext, JSONObject jsonObject, GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Holds stops under the same "type/key" string written into each feature's snippet; it is
        // filled on an io thread and read on the main thread, hence the synchronized wrapper.
        points = Collections.synchronizedMap(new HashMap<>());

        mContext = applicationContext;

        // Create Fuel map based on points in GeoJson
        layer = new GeoJsonLayer(mGoogleMap, jsonObject);
    }
    /**
     * Build a fuel map layer based on the GeoJson data of this helper.
     *
     * @param activePointKey Point to show as selected in map.
     */
    public void buildFuelNetworkMap(String activePointKey, Observer<GeoJsonFeature> customObserver) {
        // If there is no map, return
        if (mGoogleMap == null) {
            // Without a map nothing is cleared or styled and the observer receives no events.
            return;
        }

        // Clears the previous lookup before restyling so keys from an earlier build cannot match
        // new markers; this runs on the calling thread, before the io work starts.
        removePointFromMap();

        // Subscribing starts the work, so each call restyles every feature again.
        buildFuelMapObservable(activePointKey)
                .subscribe(customObserver);

    }

    /**
     * Asynchronous call to process page points rendering.
     *
     * @param activePointKey Primary point to render.
     */
    private Observable<GeoJsonFeature> buildFuelMapObservable(final String activePointKey) {
        // Emits exactly one item, the feature whose key equals activePointKey or null when none
        // does, and then completes.
        return Observable.create(new Observable.OnSubscribe<GeoJsonFeature>() {
            @Override
            public void call(Subscriber<? super GeoJsonFeature> subscriber) {
                GeoJsonFeature primaryPoint = null;

                for (GeoJsonFeature feature : layer.getFeatures()) {
                    // Each feature gets its own style because the snippet differs per feature.
                    GeoJsonPointStyle geoJsonPointStyle = new GeoJsonPointStyle();

                    PointOfInterest point = getFuelPointFromFeature(feature);
                    String key;
                    // Only the id "FuelStopWithPrice" keeps its own prefix and any other id falls
                    // to "FuelStop": id "FuelStopWithPrice" with key property "42" gives
                    // "FuelStopWithPrice/42", while id "Other" with the same property gives
                    // "FuelStop/42".
                    switch (feature.getId()) {
                        case "FuelStopWithPrice":
                            key = String.format("%s/%s",
                                    "FuelStopWithPrice",
                                    feature.getProperty("key"));
                            break;
                        case "FuelStop":
                        default:
                            key = String.format("%s/%s",
                                    "FuelStop",
                                    feature.getProperty("key"));
                            break;
                    }

                    // Add to HashMap for return when location pressed
                    points.put(key, point);

                    // The snippet carries the lookup key so getFuelPoint can map a tapped marker
                    // back to its point; two features with the same key leave only the later point
                    // in the map.
                    geoJsonPointStyle.setSnippet(key);

                    // If several features share the active key, each gets the selected icon but
                    // the last one becomes primaryPoint.
                    if (key.equals(activePointKey)) {
                        primaryPoint = feature;
                        geoJsonPointStyle.setIcon(getFuelPointIcon(point.isSecondary(), true));
                    }
                    else {
                        geoJsonPointStyle.setIcon(getFuelPointIcon(point.isSecondary(), false));
                    }

                    feature.setPointStyle(geoJsonPointStyle);
                }

                // Reaches the observer on the main thread because of the observeOn below, while
                // the loop above runs on an io thread.
                subscriber.onNext(primaryPoint);
                subscriber.onCompleted();
            }
        })
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() );
    }

    /**
     * Returns PointOfInterest based on marker position.
     *
     * @param marker Selected point on map.
     */
    public PointOfInterest getFuelPoint(Marker marker) {
        // Returns null for a marker whose snippet was not stored by the last build, including
        // after removePointFromMap has emptied the lookup.
        return points.containsKey(marker.getSnippet()) ? points.get(marker.getSnippet()) : null;
    }

    /**
     * Returns fuel stop icon to display in map.
     *
     * @param context Calling context (unused)
     */
    @SuppressWarnings("UnusedParameters")
    public BitmapDescriptor getMarkerIcon(Context context,
                                          PointOfInterest feature,
                                          boolean isSelected) {

        // A null point yields no icon; otherwise only its secondary flag and isSelected choose
        // among the four cached icons.
        if(feature == null) {
            return null;
        }
        else {
            return getFuelPointIcon(feature.isSecondary(), isSelected);
        }

    }

    public BitmapDescriptor getMarkerIcon(Context context,
                                          GeoJsonFeature feature,
                                          boolean isSelected) {

        if(feature == null) {
            return null;
        }

        // A missing "secondary" property means a primary stop; Boolean.parseBoolean gives true
        // only for "true" in any letter case, so "yes" or "1" also count as primary.
        boolean isSecondary = false;
        if (feature.hasProperty("secondary")) {
            isSecondary = Boolean.parseBoolean(feature.getProperty(
                            "secondary"));
        }

        return getFuelPointIcon(isSecondary, isSelected);
    }

    /**
     * Primary stops use the ic_fuel_location pair and secondary stops the ic_fuel_no_primary pair,
     * each in a plain and a selected form.
     */
    private BitmapDescriptor getFuelPointIcon(boolean isSecondary, boolean isSelected) {
        if(!isSecondary) {
            if(isSelected) {
                return getFuelStopPrimaryIconSelected();
            }

            return getFuelStopPrimaryIcon();
        } else {
            if(isSelected) {
                return getFuelStopIconSelected();
            }

            return getFuelStopIcon();
        }
    }

    /**
     * Convenience method to generate fuel stop model from json values.
     *
     * @param feature GeoJsonFeature from layer
     * @return PointOfInterest with associated values.
     */
    private PointOfInterest getFuelPointFromFeature(GeoJsonFeature feature) {
        PointOfInterest poi = new PointOfInterest();

        poi.setName(feature.getProperty("companyId"));
        // The feature id becomes the type, so it matches the key prefix only when the id is
        // "FuelStopWithPrice" or "FuelStop".
        poi.setType(feature.getId());
        poi.setDescriptionLine2(feature.getProperty("address"));
        poi.setDescriptionLine3(feature.getProperty("customNotes"));
        poi.setPrice(feature.getProperty("fuelPrice"));

        // Parsed the same way as in getMarkerIcon for features, so both paths pick the same icon
        // for a stop.
        boolean isSecondary = false;
        if (feature.hasProperty("secondary")) {
            isSecondary = Boolean.parseBoolean(feature.getProperty(
                    "secondary"));
        }
        poi.setSecondary(isSecondary);

        return poi;
    }

    /**
     * Needed after buildFuelNetworkMap, which only takes the layer off the map, for the styled
     * markers to appear.
     */
    public void addLayerToMap() {
        layer.addLayerToMap();
    }

    public void removePointFromMap() {
        // Guarded so that calling this when the layer is already off the map only empties the
        // lookup.
        if (layer.isLayerOnMap()) {
            layer.removeLayerFromMap();
        }
        points.clear();
    }

    /**
     * Return BitmapDescriptor for selected primary fuel stop.
     *
     * @return BitmapDescriptor for selected primary fuel stop.
     */
    public BitmapDescriptor getFuelStopPrimaryIconSelected() {
        // Created on first request and reused afterwards; unlike the other three icon getters,
        // this one is public.
        if (fuelStopPrimaryIconSelected == null) {
            fuelStopPrimaryIconSelected = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_fuel_location_selected);
        }

        return fuelStopPrimaryIconSelected;
    }

    /**
     * Return NotNull BitmapDescriptor for primary fuel stop.
     *
     * @return NonNull BitmapDescriptor for primary fuel stop.
     */
    @NonNull
    private BitmapDescriptor getFuelStopPrimaryIcon() {
        // Same lazy caching as the other icon getters, so each drawable becomes a descriptor once
        // per helper.
        if (fuelStopPrimaryIcon == null) {
            fuelStopPrimaryIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_fuel_location);
        }

        return fuelStopPrimaryIcon;
    }

    /**
     * Return NotNull BitmapDescriptor for non-primary fuel stop.
     *
     * @return NonNull BitmapDescriptor for non-primary fuel stop.
     */
    @NonNull
    private BitmapDescriptor getFuelStopIcon() {
        if (fuelStopIcon == null) {
            fuelStopIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_fuel_no_primary);
        }

        return fuelStopIcon;
    }

    /**
     * Return NotNull selected BitmapDescriptor for non-primary fuel stop.
     *
     * @return NonNull selected BitmapDescriptor for non-primary fuel stop.
     */
    @NonNull
    private BitmapDescriptor getFuelStopIconSelected() {
        if (fuelStopIconSelected == null) {
            fuelStopIconSelected = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_fuel_no_primary_selected);
        }

        return fuelStopIconSelected;
    }
}
