/*
 * Robolectric tests that drive the app's map features end to end: breadcrumb tracking and history,
 * truck stop search, fuel network and points-of-interest GeoJSON, and weather zones with point
 * forecasts. Each test opens its screen with the Intent that openFromHome returns, then calls the
 * operations or callbacks the map would trigger and waits with await or awaitStarted. setUp
 * registers a user first, and the integration calls in M3 reuse the recipient it reads afterwards.
 * AppFixture.run executes an operation and returns its result, so each test checks plain values
 * rather than map state.
 */
package com.vellaria.transflonowplus.map;

import static com.vellaria.transflonowplus.support.AppFixture.openFromHome;
import static com.vellaria.transflonowplus.support.AppFixture.app;
import static com.vellaria.transflonowplus.support.AppFixture.await;
import static com.vellaria.transflonowplus.support.AppFixture.awaitStarted;
import static com.vellaria.transflonowplus.support.AppFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.TruckstopModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.integration.model.out.FuelNetworkRequestModel;
import com.vellaria.transflonowplus.processor.integration.model.out.PointsOfInterestRequestModel;
import com.vellaria.transflonowplus.processor.integration.operations.GetFuelNetworkOperation;
import com.vellaria.transflonowplus.processor.integration.operations.GetPOIOperation;
import com.vellaria.transflonowplus.processor.operations.impl.breadcrumb.GetBreadcrumbOperation;
import com.vellaria.transflonowplus.processor.weather.operations.GetWeatherForZoneOperation;
import com.vellaria.transflonowplus.services.location.LegacyTrackingService;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.breadcrumb.BreadcrumbActivity;
import com.vellaria.transflonowplus.ui.activities.fuelnetwork.FuelNetworkActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.activities.weather.forecast.ForecastActivity;
import com.vellaria.transflonowplus.ui.activities.weather.weather.WeatherActivity;
import com.vellaria.transflonowplus.ui.adapters.maps.AddressAdapter;
import com.vellaria.transflonowplus.ui.fragments.breadcrumb.BreadcrumbMapFragment;
import com.vellaria.transflonowplus.ui.fragments.fuelnetwork.FuelNetworkMapFragment;
import com.vellaria.transflonowplus.ui.fragments.weather.WeatherMapFragment;
import com.vellaria.transflonowplus.util.BehaviorHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Map features M1-M4 against the stand-in; the map never becomes ready, so its callbacks' operations run here. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Active recipient, read once per test in setUp; M3 passes its recipient id and customer
     * integration to both integration operations.
     */
    private RecipientHelper mAcme;

    @Before
    public void setUp() throws Throwable {
        // Registration runs before the active recipient is read, so the lookup in the next line
        // happens after the user exists.
        AppFixture.registeredUser("ACME");
        mAcme = Chest.getRecipientActived(app());
    }

    /**
     * Builds a GPS Location at the given degrees, stamped with the current time; for example,
     * fix(30.33, -81.66) feeds both the tracking service and the truck stop center.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Counts breadcrumb rows that match a SQL selection such as "sent = 1"; a null cursor counts
     * as 0, and try-with-resources skips close when the resource is null.
     */
    private static int breadcrumbs(String where) {
        try (Cursor c = app().getContentResolver().query(TransFloContract.Breadcrumb.CONTENT_URI,
                TransFloContract.Breadcrumb.PROJECTION_ALL, where, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    // ------------------------------------------------------------------ M1 breadcrumbs

    @Test
    public void m1_trackedFixesAreSavedSentAndReadBackAsHistory() throws Throwable {
        // The service is only created, not started, and the two fixes below go straight to its
        // location callback.
        ServiceController<LegacyTrackingService> service = Robolectric.buildService(LegacyTrackingService.class).create();
        service.get().onLocationResult(fix(30.33, -81.66));
        service.get().onLocationResult(fix(30.41, -81.75));

        // Each fix is stored, then the unsent ones go to POST breadcrumbs and are marked sent.
        await(() -> breadcrumbs("sent = 1") == 2);
        // Once both rows are sent, no unsent row may remain, so nothing was stored twice or left
        // behind.
        assertEquals(0, breadcrumbs("sent = 0"));

        // History comes back in fix order: index 0 holds the first fix (latitude 30.33) and index
        // 1 holds the second (longitude -81.75).
        List<BreadcrumbModel> history = run(new GetBreadcrumbOperation(app()));
        assertEquals(2, history.size());
        assertEquals(30.33, history.get(0).getLatitude(), 1e-6);
        assertEquals(-81.75, history.get(1).getLongitude(), 1e-6);
        // The timestamp must start with a two-digit, two-digit, four-digit date followed by a
        // space, for example "01/02/2024 ...".
        assertTrue(history.get(1).getTimeStamp().matches("\\d\\d/\\d\\d/\\d{4} .*"));
        // The service is destroyed before the history screen is built, so the screen is tested
        // without the service running.
        service.destroy();

        // The history screen, opened as the profile's breadcrumbs row opens it, places its map.
        BreadcrumbActivity screen = Robolectric.buildActivity(BreadcrumbActivity.class,
                new Intent(app(), BreadcrumbActivity.class)).setup().get();
        // The map fragment is looked up by its class name used as the tag.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(BreadcrumbMapFragment.class.getName()) != null);
    }

    // ------------------------------------------------------------------ M2 truck stops

    @Test
    public void m2_truckStopsNearTheCenterWithTheirFeaturesAndDetails() throws Throwable {
        Intent open = openFromHome("Find an express stop", TruckStopActivity.class);
        TruckStopActivity activity = Robolectric.buildActivity(TruckStopActivity.class, open).setup().get();
        Location center = fix(30.33, -81.66);
        // The same point is stored as the last known location and passed as the query center
        // below.
        Chest.putLastKnowLocation(center);
        int radius = BehaviorHelper.getDefaultTruckStopMapRequestMiles();

        List<TruckstopModel> all = truckStops(center, radius, TruckStopActivity.TruckStopsFeaturesFilter.NO_FILTER);
        List<TruckstopModel> printers = truckStops(center, radius, TruckStopActivity.TruckStopsFeaturesFilter.WITH_PRINTER);
        // The printer filter must narrow the result strictly without emptying it, so the filter is
        // actually applied.
        assertTrue(all.size() > printers.size());
        assertTrue(printers.size() > 0);
        assertTrue(all.get(0).getName().startsWith("Love's"));

        // A marker tap shows name, street and distance from the driver.
        View row = new AddressAdapter(activity, all).getView(0, null, null);
        assertEquals("Love's #301", ((TextView) row.findViewById(R.id.tv_suggest_row_line_1)).getText().toString());
        assertEquals("8050 W Beaver St", ((TextView) row.findViewById(R.id.tv_suggest_row_line_2)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_suggest_distance)).getText().toString().endsWith(" mi"));
    }

    /**
     * Turns the callback-based truck stop query into a blocking call. onNext stores the list in an
     * AtomicReference so a result delivered on another thread is visible to the polling await.
     * Only onNext is handled, so an error never sets the reference and await decides the outcome.
     */
    private static List<TruckstopModel> truckStops(Location center, int radius, String filter) throws Exception {
        AtomicReference<List<TruckstopModel>> found = new AtomicReference<>();
        ProcessorHelper.getInstance().getTruckstops(center, radius, filter, new SimpleObserver<List<TruckstopModel>>() {
            @Override
            public void onNext(List<TruckstopModel> stops) {
                found.set(stops);
            }
        });
        await(() -> found.get() != null);
        return found.get();
    }

    // ------------------------------------------------------------------ M3 fuel network and points of interest

    @Test
    public void m3_fuelNetworkAndPointsOfInterestComeAsGeoJsonFromTheIntegration() throws Throwable {
        Intent open = openFromHome("Fuel network", FuelNetworkActivity.class);
        FuelNetworkActivity activity = Robolectric.buildActivity(FuelNetworkActivity.class, open).setup().get();

        FuelNetworkRequestModel request = new FuelNetworkRequestModel();
        request.setLatitude(30.33);
        request.setLongitude(-81.66);
        // The radius is sent with the request; the two expected stations below must fall within
        // this search.
        request.setRadius(30);
        JSONObject fuel = run(new GetFuelNetworkOperation(activity, mAcme.getRecipientId(), mAcme.getCustomerIntegration(), request));
        List<String> ids = new ArrayList<>();
        // A layer built with a null map only parses the JSON. Each feature becomes
        // "id:companyId:fuelPrice", and a missing property prints as null, for example
        // "FuelStop:LOV-Love's Jacksonville:null".
        for (GeoJsonFeature f : new GeoJsonLayer(null, fuel).getFeatures()) {
            ids.add(f.getId() + ":" + f.getProperty("companyId") + ":" + f.getProperty("fuelPrice"));
        }
        // The full list is the failure message, so a mismatch shows every feature that came back.
        assertTrue(ids.toString(), ids.contains("FuelStopWithPrice:PLT-Pilot Baldwin:3.19"));
        assertTrue(ids.toString(), ids.contains("FuelStop:LOV-Love's Jacksonville:null"));

        JSONObject poi = run(new GetPOIOperation(activity, mAcme.getRecipientId(), mAcme.getCustomerIntegration(),
                new PointsOfInterestRequestModel("40233")));
        List<String> kinds = new ArrayList<>();
        for (GeoJsonFeature f : new GeoJsonLayer(null, poi).getFeatures()) {
            kinds.add(f.getId());
        }
        // All three feature kinds must appear in the one points-of-interest response.
        assertTrue(kinds.toString(), kinds.contains("Route") && kinds.contains("FuelStop") && kinds.contains("WeatherHazard"));

        // The details' forecast button opens the forecast for the point with the config's weather API.
        FuelNetworkMapFragment map = (FuelNetworkMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FuelNetworkMapFragment.class.getName());
        // The call must report success for this point before a forecast screen can be expected.
        assertTrue(map.getForecastFromMarker(new LatLng(30.3, -81.98)));
        // awaitStarted returns the Intent that started the forecast screen, and the forecast Uri
        // travels in its "uri_forecast_extra" extra.
        Uri forecast = awaitStarted(ForecastActivity.class).getParcelableExtra("uri_forecast_extra");
        // The API key from the config reaches the forecast request as the APPID query parameter.
        assertEquals("wx-acme-key", forecast.getQueryParameter("APPID"));
    }

    // ------------------------------------------------------------------ M4 weather and forecast

    @Test
    public void m4_weatherOfTheVisibleZoneAndTheForecastForAPoint() throws Throwable {
        Intent open = openFromHome("Weather", WeatherActivity.class);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
        BitmapDescriptorFactory.zza(AppFixture.renderer(zze.class));

        // The camera-idle step: markers for the places inside the visible bounds.
        Uri weather = Uri.parse(open.getStringExtra("weather_url_extra")).buildUpon()
                .appendQueryParameter("APPID", open.getStringExtra("weather_api_key_extra")).build();
        // Bounds with southwest corner (30.0, -82.2) and northeast corner (30.6, -81.2); every
        // returned marker must fall inside them.
        LatLngBounds visible = new LatLngBounds(new LatLng(30.0, -82.2), new LatLng(30.6, -81.2));
        List<MarkerOptions> markers = run(new GetWeatherForZoneOperation(activity, weather, visible, 9));
        assertTrue(markers.size() > 0);
        for (MarkerOptions m : markers) {
            // Each marker's position is the failure message, so an out-of-bounds place is named.
            assertTrue(m.getPosition().toString(), visible.contains(m.getPosition()));
        }

        // A long press asks for the forecast of that point.
        WeatherMapFragment map = (WeatherMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WeatherMapFragment.class.getName());
        // The long press is invoked directly on the fragment, with Jacksonville's point (30.33,
        // -81.66).
        map.onMapLongClick(new LatLng(30.33, -81.66));
        // The activity is built from the started Intent, so it receives the same forecast extras
        // the long press produced.
        ForecastActivity forecast = Robolectric.buildActivity(ForecastActivity.class, awaitStarted(ForecastActivity.class)).setup().get();
        ListView days = (ListView) forecast.findViewById(android.R.id.list);
        // Waits until the list is shown and has an adapter, because the forecast loads after
        // setup.
        await(() -> days.getVisibility() == View.VISIBLE && days.getAdapter() != null);
        assertEquals(1, days.getHeaderViewsCount());
        // With a header, the list's adapter count includes that header row, so 11 entries minus 1
        // leaves 10 forecast days.
        assertEquals(10, days.getAdapter().getCount() - 1);
    }

    /** Far from any place with data, the forecast comes for the nearest city. */
    @Test
    public void forecastFallsBackToTheNearestCity() throws Throwable {
        Intent open = openFromHome("Weather", WeatherActivity.class);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();
        WeatherMapFragment map = (WeatherMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WeatherMapFragment.class.getName());
        // A point at (31.6, -82.9), chosen away from the places the M4 zone returned.
        map.onMapLongClick(new LatLng(31.6, -82.9));
        ForecastActivity forecast = Robolectric.buildActivity(ForecastActivity.class, awaitStarted(ForecastActivity.class)).setup().get();
        ListView days = (ListView) forecast.findViewById(android.R.id.list);
        await(() -> days.getVisibility() == View.VISIBLE && days.getAdapter() != null);
        // More than the single header row proves that at least one forecast day arrived for the
        // fallback city.
        assertTrue(days.getAdapter().getCount() > 1);
    }
}
