/*
 * Shows the forecast list for a location passed in by launch, with the forecast and find-city
 * URIs, the coordinates and an optional date to highlight carried as intent extras. onCreate binds
 * the progress bar, list and empty-text views and keeps the highlighted date. Each onStart shows
 * the spinner and runs GetForecastOperation again through a Processor, whose observer calls
 * showData and then hides the spinner. A result with an HTTP 200 code fills a header with the city
 * name and country, plus a ForecastAdapter over its items. Any other code shows an empty list with
 * the empty message, and a thrown error goes to showError.
 */
package com.vellaria.transflonowplus.ui.activities.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.weather.model.CityModel;
import com.vellaria.transflonowplus.processor.weather.model.ForecastItemModel;
import com.vellaria.transflonowplus.processor.weather.model.ForecastModel;
import com.vellaria.transflonowplus.processor.weather.operations.GetForecastOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * Weather forecast for a location.
 */
public class ForecastActivity extends BaseActivity {

    /**
     * Extra keys are written by launch and read back in onCreate and performOperation, so renaming
     * a key on only one side leaves the value null.
     */
    private static final String EXTRA_FORECAST_URI = "uri_forecast_extra";

    private static final String EXTRA_FIND_CITY_URI = "uri_find_city_extra";

    private static final String EXTRA_COORDS = "coords_extra";

    private static final String EXTRA_HIGHLIGHTED_DATE = "hightlighted_date_extra";

    /**
     * Header currently attached to the list, kept so showData can remove it before adding the next
     * one.
     */
    private ForecastHeader header;
    /**
     * May be null when launch got no day, in which case the adapter highlights no row.
     */
    private String highlightedDate;

    private ListView mList;
    private ProgressBar mProgress;
    private TextView mEmpty;

    /**
     * Public launcher.
     *
     * @param context        who's asking.
     * @param uri            data source.
     * @param findCityUri    data source.
     * @param coords         location coordinates.
     * @param highLightedDay date to highlight
     */
    public static void launch(Context context, Uri uri, @Nullable Uri findCityUri, LatLng coords, @Nullable String highLightedDay) {
        // The optional URI and day may be null; they are stored as null extras and read back as
        // null.
        Intent intent = new Intent(context, ForecastActivity.class);

        intent.putExtra(EXTRA_FORECAST_URI, uri);
        intent.putExtra(EXTRA_FIND_CITY_URI, findCityUri);
        intent.putExtra(EXTRA_COORDS, coords);
        intent.putExtra(EXTRA_HIGHLIGHTED_DATE, highLightedDay);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);

        //Setup
        addAlertsMessagesHomeIcons();

        mProgress = (ProgressBar) findViewById(android.R.id.progress);
        mList = (ListView) findViewById(android.R.id.list);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        highlightedDate = getIntent().getStringExtra(EXTRA_HIGHLIGHTED_DATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, including a return from another screen, so the forecast is
        // fetched each time the activity becomes visible.
        setInProgress(true);
        performOperation();
    }

    private void performOperation() {
        Intent intent = getIntent();
        Processor<ForecastModel> processor = new Processor<>();
        Uri uri = intent.getParcelableExtra(EXTRA_FORECAST_URI);
        Uri findCitiesUri = intent.getParcelableExtra(EXTRA_FIND_CITY_URI);
        LatLng coords = intent.getParcelableExtra(EXTRA_COORDS);
        GetForecastOperation operation = new GetForecastOperation(this, uri, findCitiesUri, coords);
        processor.performOperation(Processor.getId(), operation, new SimpleObserver<ForecastModel>() {
            @Override
            public void onNext(ForecastModel data) {
                // Only HTTP 200 counts as data; for example, a 404 code arrives as a normal onNext
                // and is shown as the empty state rather than as an error.
                if (data.getCode() == HttpURLConnection.HTTP_OK)
                    showData(data);
                else
                    showData(null);
                // The spinner is cleared on both the result path and the error path.
                setInProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
                setInProgress(false);
            }
        });
    }

    private void setInProgress(boolean isInProgress) {
        // While loading, the list is made INVISIBLE rather than GONE. mEmpty is not touched here,
        // so it keeps whatever visibility the last showData set.
        mProgress.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
        mList.setVisibility(isInProgress ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Runs once per fetch; without removing the earlier header, each restart would stack another
     * city header above the list.
     */
    private void showData(ForecastModel data) {

        //Show city and weather
        if (mList.getHeaderViewsCount() > 0 && header != null) {
            //Replace with new one
            mList.removeHeaderView(header);
        }

        List<ForecastItemModel> models;
        if (data != null) {
            //Some data
            CityModel city = data.getCity();

            header = new ForecastHeader(this);
            header.setName(city.getName());
            // The country is used as the address line, and ForecastHeader makes that view visible
            // only for a non-empty value.
            header.setAddress(city.getCountry());

            mList.addHeaderView(header);

            //Show
            models = data.getList();
            mEmpty.setVisibility(View.GONE);

        } else {
            // An empty list still gets its own adapter, so rows from a previous result are
            // cleared.
            models = Collections.emptyList();
            mEmpty.setVisibility(View.VISIBLE);
        }

        // The highlight date goes to the adapter so each row can compare its own date against it.
        ForecastAdapter adapter = new ForecastAdapter(this, models, highlightedDate);
        mList.setAdapter(adapter);
    }


}
