/*
 * Styles the features of one GeoJSON map layer for either of two views, points of interest with a
 * route or trailers only, and keeps a lookup from marker snippet keys to PointOfInterest details.
 * Each build resets the counters, takes the layer off the map and clears the lookup. It then
 * styles every feature on an IO thread and hands the same layer to the observer on the main
 * thread. Snippet keys have the form "Type/suffix", so a tapped marker's details and its icon can
 * later be found from its snippet alone. POI icons are cached in fields after first use, while
 * trailer icons are generated on every call.
 */
package com.vellaria.transflonowplus.util.poi;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonLineStringStyle;
import com.google.maps.android.geojson.GeoJsonPointStyle;
import com.google.maps.android.ui.IconGenerator;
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

public class PointOfInteresHelper {
    private final GeoJsonLayer layer;
    private final GoogleMap mGoogleMap;
    private final JSONObject geoJson;
    /**
     * Keys are "WeatherHazard/n", "FuelStop/n", "Custom/n" or "Trailer/trailerId". The map is
     * filled on an IO scheduler thread and read through getPointOfInteres, hence the synchronized
     * wrapper.
     */
    private final Map<String, PointOfInterest> points;
    private Context mContext;
    /**
     * Reset by each build. The POI build counts the hidden Trailer features, and the trailers
     * build counts the trailers it shows.
     */
    private int trailersCount;
    /**
     * Set to true only by the POI build, and only when a feature has the id "Route".
     */
    private boolean hasRoute;

    /**
     * These icon caches are created lazily on first request and then reused. defaultIcon is shared
     * by the selected and unselected states.
     */
    private BitmapDescriptor weatherHazardIcon;
    private BitmapDescriptor weatherHazardIconSelected;
    private BitmapDescriptor fuelStopIcon;
    private BitmapDescriptor fuelStopIconSelected;
    private BitmapDescriptor defaultIcon;

    public PointOfInteresHelper(Context context, JSONObject geo, GoogleMap map) {
        geoJson = geo;
        mGoogleMap = map;
        this.points = Collections.synchronizedMap(new HashMap<>());
        mContext = context;
        this.trailersCount = 0;
        // The layer is built once here, and every later build restyles this same layer instead of
        // creating a new one.
        layer = new GeoJsonLayer(mGoogleMap, geoJson);
        hasRoute = false;
    }

    public int getTrailersCount() {
        return trailersCount;
    }

    public boolean hasRoute() {
        return hasRoute;
    }

    /**
     * When geoJson or the map is null, nothing runs and the observer is never called.
     */
    public void buildPOIMap(Observer<GeoJsonLayer> observer) {
        if (geoJson != null && mGoogleMap != null) {
            this.trailersCount = 0;
            hasRoute = false;
            // Clears the keys from a previous build so that stale snippets stop resolving.
            removePointFromMap();
            // Subscribing is what starts the styling work. The observer gets the layer once,
            // followed by completion.
            buildPOIMapObservable().subscribe(observer);
        }
    }

    public void buildTrailersMap(Observer<GeoJsonLayer> observer) {
        if (geoJson != null && mGoogleMap != null) {
            trailersCount = 0;
            hasRoute = false;
            removePointFromMap();
            buildTrailersMapObservable().subscribe(observer);
        }
    }

    private Observable<GeoJsonLayer> buildPOIMapObservable() {
        return Observable.create(new Observable.OnSubscribe<GeoJsonLayer>() {
            @Override
            public void call(Subscriber<? super GeoJsonLayer> subscriber) {
                // Counts only non-route features. For features Route, WeatherHazard, FuelStop and
                // X, the keys are "WeatherHazard/0", "FuelStop/1" and "Custom/2".
                int position = 0;
                for (GeoJsonFeature feature : layer.getFeatures()) {
                    if (feature.getId().equals("Route")) {
                        GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();
                        lineStringStyle.setColor(Color.BLUE);
                        feature.setLineStringStyle(lineStringStyle);
                        hasRoute = true;
                    } else {
                        GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();
                        switch (feature.getId()) {
                            case "Trailer":
                                trailersCount++;
                                // A hidden trailer gets no snippet and no lookup entry, but it
                                // still receives the default icon from the call below.
                                pointStyle.setVisible(false);
                                break;
                            case "WeatherHazard":
                                String key1 = String.format("%s/%s", "WeatherHazard", position);
                                points.put(key1, getPointOfInterestFromFeature(mContext, feature));
                                // The snippet carries the key, so a marker's snippet maps back to
                                // its entry in points.
                                pointStyle.setSnippet(key1);
                                break;
                            case "FuelStop":
                                String key2 = String.format("%s/%s", "FuelStop", position);
                                points.put(key2, getPointOfInterestFromFeature(mContext, feature));
                                pointStyle.setSnippet(key2);
                                break;
                            default:
                                String key3 = String.format("%s/%s", "Custom", position);
                                points.put(key3, getPointOfInterestFromFeature(mContext, feature));
                                pointStyle.setSnippet(key3);
                                break;
                        }
                        // The icon is picked by feature id in its unselected state. Ids other than
                        // FuelStop and WeatherHazard get the default marker.
                        pointStyle.setIcon(getPOIMarkerIcon(feature.getId(), false));
                        feature.setPointStyle(pointStyle);
                        position++;
                    }
                }
                // Emits the same layer object that the field holds, now with styles applied.
                subscriber.onNext(layer);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<GeoJsonLayer> buildTrailersMapObservable() {
        return Observable.create(new Observable.OnSubscribe<GeoJsonLayer>() {
            @Override
            public void call(Subscriber<? super GeoJsonLayer> subscriber) {
                // There is no position counter in this view. Keys use trailerId, so two trailers
                // with the same id share one key and the later entry replaces the earlier one.
                for (GeoJsonFeature feature : layer.getFeatures()) {
                    GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();
                    switch (feature.getId()) {
                        case "Trailer":
                            pointStyle.setIcon(getTrailerMarkerIcon(mContext, feature.getProperty("trailerId"), false));
                            String key1 = String.format("%s/%s", "Trailer", feature.getProperty("trailerId"));
                            pointStyle.setSnippet(key1);
                            feature.setPointStyle(pointStyle);
                            points.put(key1, getPointOfInterestFromFeature(mContext, feature));
                            // Counts every Trailer feature, including ones whose key overwrote
                            // another.
                            trailersCount = trailersCount + 1;
                            break;
                        case "Route":
                            GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();
                            // The route is hidden in this view.
                            lineStringStyle.setVisible(false);
                            feature.setLineStringStyle(lineStringStyle);
                            break;
                        default:
                            // Every other point is hidden and gets no lookup entry, so its markers
                            // resolve to null in getPointOfInteres.
                            pointStyle.setVisible(false);
                            feature.setPointStyle(pointStyle);
                            break;
                    }
                }
                subscriber.onNext(layer);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when the snippet is not a current key, for example for hidden features or after
     * a rebuild has cleared the map.
     */
    public PointOfInterest getPointOfInteres(Marker marker) {
        PointOfInterest point = null;
        if (points.containsKey(marker.getSnippet())) {
            point = points.get(marker.getSnippet());
        }
        return point;
    }

    public BitmapDescriptor getMarkerIcon(Context context, Marker marker, boolean selected) {
        BitmapDescriptor icon;
        // Splits the snippet back into type and suffix. "Trailer/T7" is redrawn as a trailer label
        // reading "T7", while "FuelStop/1" looks up the cached FuelStop icon by its prefix.
        String[] properties = marker.getSnippet().split("/");
        if (properties[0].equals("Trailer"))
            icon = getTrailerMarkerIcon(context, properties[1], selected);
        else
            icon = getPOIMarkerIcon(properties[0], selected);
        return icon;
    }

    /**
     * Only FuelStop and WeatherHazard have separate selected drawables. Any other text, such as
     * "Custom" or "Trailer", gets the default marker at hue 270, the value of
     * BitmapDescriptorFactory.HUE_VIOLET, in both states.
     */
    private BitmapDescriptor getPOIMarkerIcon(String text, boolean isSelected) {
        BitmapDescriptor icon;
        if (isSelected) {
            switch (text) {
                case "FuelStop":
                    if (fuelStopIconSelected == null)
                        fuelStopIconSelected = BitmapDescriptorFactory.fromResource(R.drawable.ic_fuel_location_selected);
                    icon = fuelStopIconSelected;
                    break;
                case "WeatherHazard":
                    if (weatherHazardIconSelected == null)
                        weatherHazardIconSelected = BitmapDescriptorFactory.fromResource(R.drawable.hazard_point_selected);
                    icon = weatherHazardIconSelected;
                    break;
                default:
                    if (defaultIcon == null)
                        defaultIcon = BitmapDescriptorFactory.defaultMarker(270.0f);
                    icon = defaultIcon;
                    break;
            }
        } else {
            switch (text) {
                case "FuelStop":
                    if (fuelStopIcon == null)
                        fuelStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_fuel_location);
                    icon = fuelStopIcon;
                    break;
                case "WeatherHazard":
                    if (weatherHazardIcon == null)
                        weatherHazardIcon = BitmapDescriptorFactory.fromResource(R.drawable.hazard_point);
                    icon = weatherHazardIcon;
                    break;
                default:
                    if (defaultIcon == null)
                        defaultIcon = BitmapDescriptorFactory.defaultMarker(270.0f);
                    icon = defaultIcon;
                    break;
            }

        }
        return icon;
    }

    /**
     * Not cached: a new labelled bitmap is made on every call. The selected state has a black
     * background with light text.
     */
    private BitmapDescriptor getTrailerMarkerIcon(Context context, String text, boolean isSelected) {
        IconGenerator iconFactory = new IconGenerator(context);
        BitmapDescriptor bitmap;
        if (isSelected) {
            iconFactory.setColor(Color.BLACK);
            iconFactory.setTextAppearance(context, com.google.maps.android.R.style.amu_Bubble_TextAppearance_Light);
            bitmap = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text));
        } else {
            // The unselected bubble keeps the IconGenerator's default colour and text style.
            bitmap = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text));
        }
        return bitmap;
    }

    /**
     * Builds the detail record shown for a marker from the feature's properties, with fields
     * chosen by feature id. The context is used only for the trailer assignment strings.
     */
    private PointOfInterest getPointOfInterestFromFeature(Context context, GeoJsonFeature feature) {
        PointOfInterest point;
        switch (feature.getId()) {
            case "FuelStop":
                point = new PointOfInterest();
                // For fuel stops the displayed name comes from the companyId property.
                point.setName(feature.getProperty("companyId"));
                point.setType("FuelStop");
                point.setDescriptionLine2(feature.getProperty("address"));
                point.setDescriptionLine3(feature.getProperty("customNotes"));
                break;
            case "WeatherHazard":
                point = new PointOfInterest();
                point.setName(feature.getProperty("name"));
                point.setType("WeatherHazard");
                point.setDescriptionLine2(buildWeatherDetailsString(feature));
                point.setDescriptionLine3(feature.getProperty("date"));
                break;
            case "Trailer":
                point = new PointOfInterest();
                point.setName(buildTrailerDetailsString(feature));
                point.setType("Trailer");
                // The trailer counts as assigned only when assignedTo is present and
                // Boolean.parseBoolean reads it as true (any case of "true"). A missing or other
                // value gives the not-assigned string.
                point.setDescriptionLine2(feature.hasProperty("assignedTo") && Boolean.parseBoolean(feature.getProperty("assignedTo")) ? context.getString(R.string.trailer_selection_assigned_to) : context.getString(R.string.trailer_selection_not_assigned_to));
                break;
            default:
                point = new PointOfInterest();
                // Unknown ids get only a name equal to the id, and type and description lines stay
                // unset.
                point.setName(feature.getId());
                break;
        }
        return point;
    }

    /**
     * Joins whichever of wind, ice and snow are present, with commas only between parts. wind=40
     * and snow=3 give "Wind = 40 mph, Snow = 3''", and a feature with none of them gives an empty
     * string.
     */
    private String buildWeatherDetailsString(GeoJsonFeature feature) {
        StringBuilder propertyStringBuilder = new StringBuilder();
        if (feature.hasProperty("wind")) {
            propertyStringBuilder.append(String.format("%s = %s mph", "Wind", feature.getProperty("wind")));
        }
        if (feature.hasProperty("ice")) {
            if (propertyStringBuilder.length() > 0) propertyStringBuilder.append(", ");
            propertyStringBuilder.append(String.format("%s = %s\'\'", "Ice", feature.getProperty("ice")));
        }
        if (feature.hasProperty("snow")) {
            if (propertyStringBuilder.length() > 0) propertyStringBuilder.append(", ");
            propertyStringBuilder.append(String.format("%s = %s\'\'", "Snow", feature.getProperty("snow")));
        }

        return propertyStringBuilder.toString();
    }

    /**
     * company ABC with trailerId T7 gives "ABC - T7". When only one of the two is present, that
     * value alone is used, and when neither is present the result is empty.
     */
    private String buildTrailerDetailsString(GeoJsonFeature feature) {
        StringBuilder propertyStringBuilder = new StringBuilder();
        if (feature.hasProperty("company") && feature.hasProperty("trailerId")) {
            propertyStringBuilder.append(String.format("%s - %s", feature.getProperty("company"), feature.getProperty("trailerId")));
        } else if (feature.hasProperty("trailerId")) {
            propertyStringBuilder.append(String.format("%s", feature.getProperty("trailerId")));
        } else if (feature.hasProperty("company")) {
            propertyStringBuilder.append(String.format("%s", feature.getProperty("company")));
        }
        return propertyStringBuilder.toString();
    }


    /**
     * Puts the layer on the map with whatever styles the latest build applied.
     */
    public void addLayerToMap() {
        layer.addLayerToMap();
    }

    /**
     * The layer is removed only when it is currently on the map, so the first build, before
     * anything was added, skips that step. The points lookup is cleared in either case.
     */
    private void removePointFromMap() {
        if (layer.isLayerOnMap()) {
            layer.removeLayerFromMap();
        }
        points.clear();
    }
}
