/*
 * Turns a visible map region into a list of marker options showing weather. doWork splits the
 * bounds into two corners and requests weather for that box at the given zoom. It parses the
 * entries, then renders each entry that has weather conditions into a bitmap icon with the
 * WeatherMarker view. Entries without weather produce no marker. Because views are created and
 * drawn here, this operation needs a context that can inflate views.
 */
package com.vellaria.transflonowplus.processor.weather.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.weather.model.WeatherModel;
import com.vellaria.transflonowplus.processor.weather.model.WeatherZoneItemModel;
import com.vellaria.transflonowplus.processor.weather.model.WeatherZoneModel;
import com.vellaria.transflonowplus.processor.weather.net.WeatherApi;
import com.vellaria.transflonowplus.ui.activities.weather.weather.WeatherMarker;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetWeatherForZoneOperation extends Operation<List<MarkerOptions>> {

    private static final String TAG = Log.getNormalizedTag(GetWeatherForZoneOperation.class);

    private final Uri mWeatherUri;
    private final LatLngBounds mZone;
    private final int mZoomLevel;

    public GetWeatherForZoneOperation(final Context context, final Uri weatherUri, final LatLngBounds zone, final int zoom) {
        super(context);

        this.mWeatherUri = weatherUri;
        this.mZone = zone;
        this.mZoomLevel = zoom;
    }

    @Override
    protected List<MarkerOptions> doWork() throws JustThrowable {
        // The same corner swap as in GetStopsForWeatherOperation: the first corner is (south,
        // east) and the second is (north, west).
        Pair<LatLng, LatLng> pair = getCorners(mZone);
        LatLng upperLeftCorner = pair.first;
        LatLng bottomRightCorner = pair.second;

        // Longitude is passed before latitude, so the bbox reads x1,y1,x2,y2 with x as longitude.
        // For example, SW (40, -100) and NE (45, -90) at zoom 7 give "-90.0,40.0,-100.0,45.0,7".
        String result = WeatherApi.getWeatherForZone(mContext, mWeatherUri, upperLeftCorner.longitude, upperLeftCorner.latitude, bottomRightCorner.longitude, bottomRightCorner.latitude, mZoomLevel);

        JsonHandler<WeatherZoneModel> handler = new JsonHandler<>();

        WeatherZoneModel weatherZoneModel = handler.fromJsonString(result, WeatherZoneModel.class);

        MarkerOptions markerOptions;
        // The capacity is set to the number of entries, which is the most markers that can be
        // added, since entries can only be dropped.
        List<MarkerOptions> markerOptionsList = new ArrayList<>(weatherZoneModel.getList().length);
        for (WeatherZoneItemModel zoneItem : weatherZoneModel.getList()) {
            BitmapDescriptor bd = getWeatherIcon(zoneItem);
            // Entries whose icon could not be built are skipped, so the result may hold fewer
            // markers than there are zone entries.
            if (null != bd) {
                markerOptions = new MarkerOptions()
                        .draggable(false)
                        .position(zoneItem.getCoord())
                        .icon(bd)
                        .anchor(0.5f, 1.0f);

                markerOptionsList.add(markerOptions);
            }
        }

        return markerOptionsList;
    }

    private Pair<LatLng, LatLng> getCorners(LatLngBounds bounds) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        LatLng upperLeft = new LatLng(southwest.latitude, northeast.longitude);
        LatLng bottomRight = new LatLng(northeast.latitude, southwest.longitude);

        return new Pair<>(upperLeft, bottomRight);
    }

    /**
     * Renders a WeatherMarker view off screen into a bitmap. The view is measured with no size
     * limits, laid out at its measured size and then drawn onto a canvas that wraps a new bitmap.
     * It returns null when the entry has no weather conditions.
     */
    private BitmapDescriptor getWeatherIcon(final WeatherZoneItemModel weatherZoneItemModel) {
        WeatherModel weather = weatherZoneItemModel.getWeather();
        BitmapDescriptor bd = null;
        if (null != weather) {
            WeatherMarker marker = new WeatherMarker(mContext);
            marker.setIcon(weather.getIcon());
            // This assumes every entry that has weather conditions also has a temperature model.
            marker.setTemperature(weatherZoneItemModel.getTemperatureModel().getTemp());
            // Measure must come before layout and layout before draw; without them the measured
            // size is zero and createBitmap fails.
            marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

            // ARGB_8888 keeps an alpha channel, so the parts of the marker outside its drawing
            // stay transparent on the map.
            Bitmap markerBitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markerBitmap);
            marker.draw(canvas);

            bd = BitmapDescriptorFactory.fromBitmap(markerBitmap);
        }

        return bd;
    }
}
