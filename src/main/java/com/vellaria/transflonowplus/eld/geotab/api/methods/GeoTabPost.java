/*
 * Adapts MethodPost to one fixed endpoint. The URL given to the constructor is what assembleUrl
 * returns, whatever params it receives, and both header hooks are overridden with methods that add
 * nothing.
 */
package com.vellaria.transflonowplus.eld.geotab.api.methods;

import android.util.Log;

import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.methods.MethodPost;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GeoTabPost extends MethodPost {

    private static final String TAG = "GeoTabPost";
    private final String mGeotabUrl;

    public GeoTabPost(String geotabUrl, String postData) {
        super(postData, "");
        mGeotabUrl = geotabUrl;
    }

    @Override
    protected URL assembleUrl(String... params) throws JustThrowable {
        URL url = null;

        try {
            url = new URL(mGeotabUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "assembleUrl: ", e);
        }

        return url;
    }

    @Override
    protected void addHeaders(HttpURLConnection huc) {

    }

    @Override
    protected void addAuthHeader(HttpURLConnection huc) {
    }
}
