/*
 * Finds stored geofence locations near the device's last known location. buildLocationQuery turns
 * the position into a bounding box: calculateDerivedPosition projects points 110% of the active
 * radius away to the north, east, south and west. The box goes to the repository as a range query
 * capped at 15 rows. doWork puts a synthetic parent-area entry for the active circle first, then
 * binds each returned row. The result is null when the location is invalid or no row matches.
 */
package com.vellaria.transflonowplus.processor.operations.impl.geofence;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.data.provider.repository.SqltRepository;
import com.vellaria.transflonowplus.data.provider.repository.geofence.GeofenceLocationSqltRepository;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.QueryUtils;

import java.util.ArrayList;
import java.util.List;

public class GetNearByLocationsOperation extends Operation<List<GeofenceLocation>> {

    private static final String TAG = "GetNearByLocationsOpera";
    private final SqltRepository<GeofenceLocation> mGeofenceLocationRepository;


    public GetNearByLocationsOperation(Context context) {
        super(context);
        this.mGeofenceLocationRepository = new GeofenceLocationSqltRepository(context);
    }


    @Override
    public List<GeofenceLocation> doWork() throws JustThrowable {
        Log.d(TAG, "doWork: ");
        List<GeofenceLocation> resultModel = null;


        Location lastKnowLocation = Chest.getLastKnowLocation();


        if (LocationUtils.validateLocation(lastKnowLocation)) {
            Cursor resultCursor;
            QueryUtils queryUtils = buildLocationQuery(lastKnowLocation);
            // The cursor is closed below, after all rows are read, on the path where the location
            // was valid.
            resultCursor = mGeofenceLocationRepository.getCollection(queryUtils);


            // With no matching rows the result stays null rather than an empty list, and no
            // parent-area entry is added.
            if (resultCursor.moveToFirst()) {
                resultModel = new ArrayList<GeofenceLocation>();
                // The parent area always comes first, so the list holds at most 16 entries: this
                // one plus up to 15 rows. The size logged below counts it too.
                resultModel.add(getActiveAreaLocation());
                while (!resultCursor.isAfterLast()) {
                    try {
                        GeofenceLocation element = mGeofenceLocationRepository.bindElementFromCursor(resultCursor);
                        resultModel.add(element);
                    } catch (Exception e) {
                        Log.w(TAG, "doWork: ", e);
                    }
                    // Advance even when a row fails to bind, so a bad row is skipped
                    resultCursor.moveToNext();


                }
                Log.d(TAG, "Geolocation : " + resultModel.size());
            }
            resultCursor.close();
        }

        return resultModel;
    }

    @NonNull
    private QueryUtils buildLocationQuery(Location lastKnowLocation) {
        QueryUtils queryUtils;
        queryUtils = new QueryUtils();
        // The four arguments are, in order, the south and north latitude bounds and the east and
        // west longitude bounds, forming a latitude/longitude box.
        String strWhere = "lat > ? AND lat < ? AND lon < ? AND lon > ? ";
        // Here x holds latitude and y holds longitude, the reverse of the usual x/y order. Casting
        // to float keeps about seven significant digits.
        PointF pt = new PointF((float) lastKnowLocation.getLatitude(), (float) lastKnowLocation.getLongitude());

        // The radius is treated as metres because calculateDerivedPosition divides it by an Earth
        // radius in metres. The 1.10 factor widens the box by 10%. Example: 1000 m gives 1100 m,
        // about 0.0099° of latitude north of the centre.
        PointF pointNorth = calculateDerivedPosition(pt, BehaviorHelper.getGeofenceActiveRadius() * 1.10, 0);
        PointF pointEast = calculateDerivedPosition(pt, BehaviorHelper.getGeofenceActiveRadius() * 1.10, 90);
        PointF pointSouth = calculateDerivedPosition(pt, BehaviorHelper.getGeofenceActiveRadius() * 1.10, 180);
        PointF pointWest = calculateDerivedPosition(pt, BehaviorHelper.getGeofenceActiveRadius() * 1.10, 270);


        // From the north and south points only the latitude (x) is used; from the east and west
        // points only the longitude (y).
        String[] values = {
                String.valueOf(pointSouth.x),
                String.valueOf(pointNorth.x),
                String.valueOf(pointEast.y),
                String.valueOf(pointWest.y)
        };
        queryUtils.setSelection(strWhere);
        queryUtils.setSelectionArgs(values);
        // Caps the rows read from the database; the parent-area entry is added on top of this.
        queryUtils.setLimit(15);

        return queryUtils;
    }

    /**
     * Spherical destination-point calculation: from a start point, a distance in metres and a
     * bearing in degrees clockwise from north, it gives the point reached along a great circle.
     */
    private PointF calculateDerivedPosition(PointF point, double range, double bearing) {

        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        // The distance expressed as an angle at the Earth's centre. Example: 1100 m / 6371000 m ≈
        // 0.000173 rad.
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        // At bearing 0 the cosine term is 1, so the latitude grows by the angular distance. At
        // bearing 90 it barely moves.
        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Wraps a longitude that passes +180° back to the negative side. Example: lonA + dlon = π
        // + 0.01 gives (2π + 0.01) % 2π − π = 0.01 − π, just past −180°.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;


        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        return new PointF((float) lat, (float) lon);

    }

    /**
     * Builds the synthetic entry marked as parent area, centred on the last known location with
     * the active radius. It reads Chest's location again rather than reusing the one doWork
     * validated.
     */
    public GeofenceLocation getActiveAreaLocation() {

        GeofenceLocation geofenceLocation = new GeofenceLocation();
        geofenceLocation.setParentArea(true);
        geofenceLocation.setLatitude(Chest.getLastKnowLocation().getLatitude());
        geofenceLocation.setLongitude(Chest.getLastKnowLocation().getLongitude());
        geofenceLocation.setRadius(BehaviorHelper.getGeofenceActiveRadius());

        return geofenceLocation;
    }


}
