package com.vellaria.transflonowplus.ui.fragments.messages.form;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.messages.WebFormResponseWrapper;

import java.util.List;

/**
 * Allows Web Form listening through the use of the WebFormListener class
 */
public class WebFormInterface {
    private static final String TAG = "WebFormInterface";
    public static final String sInterfaceName = "TRANSFLOWebFormListener";

    private WebFormListener listener;
    private Gson mGson;

    public WebFormInterface(WebFormListener listener) {
        this.listener = listener;
        this.mGson = new Gson();
    }

    @JavascriptInterface
    public void formSubmitted(String metafields) {
        WebFormResponseWrapper webFormResponseWrapper = null;
        try {
            if (!TextUtils.isEmpty(metafields)) {
                webFormResponseWrapper = mGson.fromJson(metafields, WebFormResponseWrapper.class);
            }
        } catch (Exception ex) {
            Log.e(TAG, "formSubmitted: ", ex);
        }

        if (listener != null) {
            listener.formSubmitted(webFormResponseWrapper != null ? webFormResponseWrapper.getMetafields() : null);
        }
    }

    @JavascriptInterface
    public void formError(String message) {
        if (listener != null) {
            listener.formError(message);
        }
    }

    public interface WebFormListener {
        /**
         * Allows the web form listener a way of triggering a "message sending" function
         * when a form submission has happened
         *
         * @param metafields the form data to apply to the message
         */
        void formSubmitted(@Nullable List<IdValueModel> metafields);

        /**
         * Provides support for reacting to web form errors
         * @param error the error message that occurred
         */
        void formError(@Nullable String error);
    }
}
