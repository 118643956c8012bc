/*
 * A GET request aimed at a full weather endpoint URI instead of an API path. It appends the
 * request's parameters as query arguments and replaces the header steps with empty ones.
 */
package com.vellaria.transflonowplus.processor.weather.net.methods;

import android.net.Uri;

import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.methods.MethodGet;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class WeatherGet extends MethodGet {

    private final Uri mWeatherUri;

    public WeatherGet(final Uri weatherUri, final Map<String, String> params) {
        super(params);

        this.mWeatherUri = weatherUri;
    }

    @Override
    protected URL assembleUrl(String... apiPath) throws JustThrowable {

        // buildUpon keeps any query already present in the URI, and appendQueryParameter
        // URL-encodes each key and value.
        Uri.Builder uriBuilder = mWeatherUri.buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        String uriString = uriBuilder.build().toString();

        URL url = null;
        try {
            url = new URL(uriString);
        } catch (MalformedURLException e) {
            // Failure is reported as a JustThrowable with code -1.
            throw new JustThrowable(-1, "Can't create URL.");
        }

        return url;
    }

    @Override
    protected void addHeaders(HttpURLConnection conn) {
        // override header injection.
    }

    @Override
    protected void addAuthHeader(HttpURLConnection conn) {
        // override header injection.
    }
}
