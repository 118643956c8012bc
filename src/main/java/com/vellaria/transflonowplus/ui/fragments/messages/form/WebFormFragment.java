/*
 * Shows a web-hosted form in a WebView and turns its submission into an outgoing form message.
 * initForm sets up the WebView, which stays hidden until the first page finishes loading. The page
 * submits through a JavaScript bridge whose callback arrives off the UI thread. That callback
 * stores the submitted meta fields and then calls buildAndSendMessage on the UI thread.
 * createFormMessage packages those fields with the form status and the last known location.
 */
package com.vellaria.transflonowplus.ui.fragments.messages.form;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.util.LinkUtil;

import java.util.List;
import java.util.Map;

public class WebFormFragment extends BaseFormFragment implements WebFormInterface.WebFormListener {
    private static final String TAG = "WebFormFragment";
    private WebView mWebView;
    /**
     * Stays null until the page submits, and can still be null if the bridge could not parse the
     * submission; createFormMessage passes it through unchanged.
     */
    private List<IdValueModel> mMetaFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The lookup runs after the base call because it searches mRoot; onDestroy and initWebView
        // both use mWebView afterwards.
        mWebView = (WebView) mRoot.findViewById(R.id.webview);

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // History is cleared before destroy because the WebView can no longer be used once
        // destroyed.
        mWebView.clearHistory();
        mWebView.destroy();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_web_form_message;
    }

    @Override
    public void initForm() {
        Log.d(TAG, "initForm() called");

        initWebView();
    }

    /**
     * Creates the message that will be sent to the server, carrying the form status,
     * the submitted meta fields and the last known location
     * @return a RecipientOutgoingMessageModel containing the message to send
     */
    @Override
    public RecipientOutgoingMessageModel createFormMessage() {
        // A null location means no fix is available, so the latitude and longitude are left unset
        // rather than sent as zero.
        Location location = Chest.getLastKnowLocation();

        final RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();
        message.setRecipientId(mRecipient.getRecipientId());
        message.setMessage(mFormHelper.getStatus());
        message.setMetaFields(mMetaFields);
        message.setForm(true);

        if (location != null) {
            // Coordinates are sent as decimal strings, so a latitude of 41.5 becomes "41.5".
            message.setLocationLatitude(String.valueOf(location.getLatitude()))
                    .setLocationLongitude(String.valueOf(location.getLongitude()));
        }

        return message;
    }

    @Override
    public void formSubmitted(final List<IdValueModel> metafields) {
        Log.d(TAG, "formSubmitted() called with: metafields = [" + metafields + "]");
        // Bridge callbacks from JavaScript run on a WebView background thread, so the field write
        // and the send are moved to the UI thread.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMetaFields = metafields;
                buildAndSendMessage();
            }
        });
    }

    @Override
    public void formError(String error) {

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        removeLabeledButton();
        mWebView.clearHistory();
        // Hidden here and shown only by onPageFinished, so a half-loaded page is never visible.
        mWebView.setVisibility(View.GONE);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from Lollipop; compatibility mode lets an HTTPS page
            // load some HTTP subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebFormInterface as a global object named by sInterfaceName, which is
        // how formSubmitted and formError get called.
        mWebView.addJavascriptInterface(new WebFormInterface(this), WebFormInterface.sInterfaceName);

        WebViewClient webViewClient = InitWebViewClient();
        mWebView.setWebViewClient(webViewClient);

        // With an empty form URL nothing loads, onPageFinished never fires, and the WebView stays
        // hidden.
        if (!TextUtils.isEmpty(mFormHelper.getFormUrl())) {
            String url = LinkUtil.buildFinalUrl(
                    mFormHelper.getFormUrl(),
                    mRecipient.getRecipientId(),
                    mLoad,
                    mIntegrationStopId,
                    mIntegrationLegId,
                    mRecipient.getRegistrationFields());

            Log.d(TAG, "initWebView: " + url);
            // Custom request headers are built only when the helper supplies at least one;
            // otherwise the plain loadUrl overload is used.
            if (mFormHelper.getFormHeaders() != null && mFormHelper.getFormHeaders().size() > 0) {
                Map<String, String> headers = LinkUtil.buildHeaders(
                        mFormHelper.getFormHeaders(),
                        mRecipient.getRecipientId(),
                        mLoad,
                        mIntegrationStopId,
                        mIntegrationLegId,
                        mRecipient.getRegistrationFields());

                mWebView.loadUrl(url, headers);
            } else {
                mWebView.loadUrl(url);
            }
        }
    }

    @NonNull
    private WebViewClient InitWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This can run once per finished navigation, including redirects, but setting
                // VISIBLE again has no further effect.
                mWebView.setVisibility(View.VISIBLE);
            }
        };
    }
}
