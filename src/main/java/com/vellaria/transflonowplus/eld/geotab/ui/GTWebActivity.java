/*
 * Hosts the Geotab web app in a WebView as the view side of the presenter contract. onCreate sets
 * up the browser and a login dialog, then creates the presenter, which loads a cached session or
 * asks for credentials. onStart and onStop register and remove the presenter's listeners. Each
 * finished page is classified by its URL to follow the login and logout flow. Leaving the screen
 * either sends the task to the back or, after a logout, clears web storage, destroys the WebView
 * and finishes.
 */
package com.vellaria.transflonowplus.eld.geotab.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.geotab.GeotabContract;
import com.vellaria.transflonowplus.eld.geotab.presenter.GeotabPresenter;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.MotionELDRestrictionLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.MotionRestrictionLayout;

@SuppressLint("SetJavaScriptEnabled")
public class GTWebActivity extends BaseActivity implements GeotabContract.GTView {

    private static final String TAG = "GTWebActivity";

    public static final String TITLE_EXTRA = "title_extra";
    public static final String FOOTER_EXTRA = "footer_extra";

    private WebView webView;

    /**
     * Stays false after a fresh login until the first ordinary page finishes, so the battery
     * warning appears once per login.
     */
    private boolean mExistingSession;

    private GTLoginDialog mLoginDialog;

    private GeotabContract.GTPresenter mGTPresenter;

    public static Intent getComponentIntent(final Context context) {
        return new Intent(context, GTWebActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        addRefreshWebViewButton();
        findViewById(R.id.wv_navigation_panel).setVisibility(View.GONE);

        showCloseButton();

        // Empty defaults apply when the intent has no extras. getStringExtra may still return null
        // when extras exist without these keys, and the dialog treats null the same as empty.
        String title = "";
        String footer = "";
        if(getIntent().getExtras() != null) {
            title  = getIntent().getStringExtra(TITLE_EXTRA);
            footer = getIntent().getStringExtra(FOOTER_EXTRA);
        }

        // The WebView and the login dialog are built before the presenter, because the presenter
        // starts a session lookup at construction whose result calls loadUrl or shows the dialog.
        initWebViewComponent();

        String userEmail = Chest.getUserHelper(getApplicationContext()).getEmail();
        mLoginDialog = new GTLoginDialog(this, title, footer, userEmail, new GTLoginDialog.LoginDialogListener() {
            @Override
            public void onLogin(String username, String password) {
                showProgressDialog(R.string.eld_authorizing_label);
                mGTPresenter.authenticateUser(username, password);
            }

            @Override
            public void onDismiss() {
                navigate(false);
            }
        });

        mGTPresenter = new GeotabPresenter(getBaseContext(), this);
        showProgressDialog(getString(R.string.geotab_webview_loading_cached_elements));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGTPresenter.checkActivityLaunch(getIntent());
        mGTPresenter.registerListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerListeners in onStart. A request still unanswered here is replayed on
        // the next start.
        mGTPresenter.removeAllListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanBrowserData();
    }

    @Override
    public void onBackPressed() {
        navigate(false);
    }

    @Override
    public void onUpButtonClicked() {
        navigate(false);
    }

    @Override
    public void showAuthenticationDialog() {
        Log.d(TAG, "showAuthenticationDialog() called");
        hideProgressDialog();
        if(!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    @Override
    public void loadUrl(String geotabUrl, boolean exitingSession) {
        Log.d(TAG, "loadUrl() called with: url = [" + geotabUrl + "]");
        // Remembers the route, so handlePostUrl knows whether to show the battery warning once the
        // dashboard loads.
        mExistingSession = exitingSession;
        showProgressDialog(getString(R.string.geotab_webview_loading_dashboard));
        webView.loadUrl(geotabUrl);
    }

    @Override
    public void refreshView() {
        if(webView != null) {
            showProgressDialog(getString(R.string.geotab_webview_loading_dashboard));
            webView.reload();
        }
    }

    @Override
    public void injectJSInterface(Object object) {

    }

    @Override
    public void onUnauthorizedCredentials() {
        hideProgressDialog();
        mLoginDialog.show();
        showError(getString(R.string.geotab_webview_bad_credentials_dialog));
    }

    @Override
    public void cleanBrowserData() {
        // Clears web storage for every origin in this app's WebView. Cookies are not cleared by
        // this call.
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void restartActivity(Intent intent) {
        // Storage is cleared before finishing, so the relaunched activity starts without the old
        // web app state.
        cleanBrowserData();
        finish();
        startActivity(intent);
    }

    @NonNull
    @Override
    protected MotionRestrictionLayout getMotionRestrictionLayout() {
        return new MotionELDRestrictionLayout(this);
    }

    @Override
    public void onRefreshButtonClicked() {
        refreshView();
    }

    private void initWebViewComponent() {
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView = (WebView) findViewById(R.id.wv_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished() called with: url = [" + url + "]");
                handlePostUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressDialog();
                showError(description);
            }
        });

        // Compatibility mode lets the page load some insecure sub-resources on Android 5.0 and
        // later. Older versions keep their own default behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only when the requesting origin matches the page now shown,
                // and the false flag keeps the grant from being remembered. For example, a frame
                // from another host is refused.
                boolean allowed = webView != null && isSameOrigin(origin, webView.getUrl());
                callback.invoke(origin, allowed, false);
            }
        });
    }

    /**
     * Compares scheme and host ignoring case, and port exactly. Uri.getPort gives -1 when no port
     * is written, so an explicit 443 does not match an implicit default port.
     */
    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Set once a logout page has finished loading. The next page that is not a logout page ends
     * the session and leaves the screen.
     */
    boolean loggingOut = false;

    /**
     * Classifies each finished URL by lowercase substring, and order matters. While loggingOut is
     * set, the first non-logout page triggers the exit before the login check runs. For example, a
     * login page that loads after a logout page logs out and goes home instead of storing the URL.
     * Otherwise a login page only stores the URL, a logout page sets loggingOut, and any other
     * page hides the progress dialog.
     */
    private void handlePostUrl(String postUrl) {
        boolean loginUrl = postUrl.toLowerCase().contains("#ui/login") || postUrl.toLowerCase().contains("#login");
        boolean logoutUrl = postUrl.toLowerCase().contains("loggingout:!t") || postUrl.toLowerCase().contains("loggingout:true") || postUrl.toLowerCase().contains("logout:!t");

        if(loggingOut && !logoutUrl) {
            hideProgressDialog();
            mGTPresenter.logoutUser();
            navigate(true);
        } else if(loginUrl) {
            mGTPresenter.storeLastUrl(postUrl);
        } else if(logoutUrl) {
            loggingOut = true;
        } else {
            hideProgressDialog();

            // After a fresh login the warning is shown once, and the flag is set so later pages
            // skip it.
            if(!mExistingSession) {
                showError(R.string.eld_battery_warning);
                mExistingSession = true;
            }
        }
    }

    /**
     * Brings HomeActivity forward without animation. A logout also clears storage, destroys the
     * WebView and finishes. Other exits only move the task to the back, keeping this activity and
     * its page alive.
     */
    private void navigate(boolean fromLogout) {
        Intent toPerform = new Intent(this, HomeActivity.class);
        toPerform.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        toPerform.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(toPerform);

        if(fromLogout) {
            cleanBrowserData();
            webView.destroy();
            finish();
        } else {
            moveTaskToBack(true);
        }
    }
}
