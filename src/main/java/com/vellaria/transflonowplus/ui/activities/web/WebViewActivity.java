/*
 * Displays the page described by a WebTarget taken from the launching intent, with JavaScript and
 * DOM storage on, optional request headers and back, forward, refresh and share buttons. Stored
 * credentials are loaded before the first page load, and after each finished page on the target's
 * origin a form-filling script may be injected. Page script reports values back through the
 * FormInterface bridge, which updates those fields and storage. Downloads go through
 * DownloadManager, their IDs are kept in a list, and a receiver registered only between onResume
 * and onPause opens the files whose completion it sees.
 */
package com.vellaria.transflonowplus.ui.activities.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.web.WebAppInterface;
import com.vellaria.transflonowplus.data.model.web.WebTarget;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.LinkUtil;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * WebView based on user webpage
 */
public class WebViewActivity extends BaseActivity implements WebAppInterface.WebAppAuthenticationExportListener, View.OnClickListener {
    /**
     * onCreate reads the target from this extra without null checks, so the launching intent must
     * carry extras holding a parcelable WebTarget under this key.
     */
    public static final String EXTRA_WEB_TARGET = "extra_web_target";
    private static final String TAG = "WebView";
    private WebTarget target;

    private WebView webView;
    private ImageButton webViewBack;
    private ImageButton webViewForward;
    private ImageButton webViewRefresh;
    private ImageButton webViewShare;

    private DownloadManager downloadManager;
    /**
     * IDs of downloads enqueued by this activity, so the completion receiver ignores other apps'
     * downloads.
     */
    private List<Long> downloadFileIdList;

    /**
     * Storage keys and current values of the credentials that are filled into the login form.
     */
    private String usernameKey;
    private String passwordKey;
    private String usernameValue;
    private String passwordValue;
    /**
     * Set from page script through Authenticated and read by every later onPageFinished when
     * building the fill script.
     */
    private boolean userSendAuthentication;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_web_view);

        target = getIntent().getExtras().getParcelable(EXTRA_WEB_TARGET);

        // Must run after target is read and before any page loads, because onPageFinished reads
        // the values it sets.
        initCredentialsProperties();

        if (!StringUtils.isEmpty(target.getTitle())) {
            setTitle(target.getTitle());
        }

        webView = (WebView) findViewById(R.id.wv_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // setMixedContentMode exists only from Lollipop on, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes a WebAppInterface to page script under the name FormInterface; its reports reach
        // this activity through the listener methods below.
        webView.addJavascriptInterface(
                new WebAppInterface(getApplicationContext(), this),
                "FormInterface"
        );

        WebViewClient webViewClient = InitWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });

        //Load URL
        if (target.getHeaders().size() > 0) {
            RecipientHelper userRecipient = Chest.getUserHelper(this).getRecipient(target.getRecipientId());

            Map<String, String> headers = LinkUtil.buildHeaders(
                    target.getHeaders(),
                    target.getRecipientId(),
                    null,
                    "",
                    "",
                    userRecipient != null ? userRecipient.getRegistrationFields() : null
            );

            webView.loadUrl(target.getUrl(), headers);
        }
        else {
            webView.loadUrl(target.getUrl());
        }

        // Back and forward start disabled and are updated after each finished page from the
        // WebView's history.
        webViewBack = (ImageButton) findViewById(R.id.btn_go_back);
        webViewBack.setEnabled(false);
        webViewBack.setOnClickListener(this);

        webViewForward = (ImageButton) findViewById(R.id.btn_go_forward);
        webViewForward.setEnabled(false);
        webViewForward.setOnClickListener(this);

        webViewRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        webViewRefresh.setOnClickListener(this);

        webViewShare = (ImageButton) findViewById(R.id.btn_share);
        webViewShare.setOnClickListener(this);
    }

    private void updateNavigationPanelState() {
        webViewBack.setEnabled(webView.canGoBack());
        webViewForward.setEnabled(webView.canGoForward());
    }

    /**
     * Runs on every onResume, so each call starts a new ID list and registers the receiver that
     * onPause unregisters.
     */
    private void InitDownloadManagerAndReceiver(){
        downloadFileIdList = new ArrayList<>();
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(DownloadedFileReceiver, filter);
    }

    @NonNull
    private WebViewClient InitWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress dialog shown here is hidden in onPageFinished.
                showProgressDialog(R.string.dialog_progress_loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
                updateNavigationPanelState();

                // Only pages whose origin matches the target URL qualify; the rest of the
                // condition decides from the auto-authentication flag, the configured element IDs
                // and userSendAuthentication whether a fill script is built.
                if(isTargetOrigin(url) && (target.getAutoAuthentication() || !StringUtils.isEmpty(target.getPasswordElementId())
                || !StringUtils.isEmpty(target.getUsernameElementId()) || !StringUtils.isEmpty(target.getSubmitButtonId())
                        && !userSendAuthentication)) {
                    // The script is built from the stored credential values and the target's
                    // element IDs, and the returned string is handed to loadUrl for the current
                    // page.
                    String javascript = WebAppInterface.GetScriptToAutoAuthenticateForm(
                            target.getUsernameElementId(),
                            usernameValue,
                            target.getPasswordElementId(),
                            passwordValue,
                            target.getFormElementId(),
                            target.getSubmitButtonId(),
                            userSendAuthentication
                    );

                    view.loadUrl(javascript);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        };
    }

    /**
     * Compares scheme and host ignoring case and the port exactly; Uri.getPort gives -1 when no
     * port is written, so a page with an explicit port 443 does not match a target URL without
     * one.
     */
    private boolean isTargetOrigin(String url) {
        if (url == null || target.getUrl() == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(target.getUrl());
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    private void initCredentialsProperties() {
        // Keys join the recipient ID and the full target URL, so each recipient and URL pair has
        // its own stored username and password.
        usernameKey = target.getRecipientId() + "__web_auth_user_" + target.getUrl();
        passwordKey = target.getRecipientId() + "__web_auth_password_" + target.getUrl();
        // If nothing is stored yet, the target's default username and password are used.
        usernameValue = Chest.getEncryptedString(usernameKey, target.getUsernameDefaultValue());
        passwordValue = Chest.getEncryptedString(passwordKey, target.getPasswordDefaultValue());
        userSendAuthentication = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onUpButtonClicked() {
        super.onUpButtonClicked();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clearCache(true) also removes the disk cache files, not only the in-memory cache.
        webView.removeAllViews();
        webView.clearCache(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InitDownloadManagerAndReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a download that completes while the activity
        // is paused is not opened.
        this.unregisterReceiver(this.DownloadedFileReceiver);
    }



    /**
     * Called with the username reported by page script; it is stored and used for later fills only
     * when the target enables auto-authentication, and it is returned unchanged either way.
     */
    @Override
    public String GetUsernameValue(String username) {
        if(target.getAutoAuthentication()) {
            Chest.putEncryptedString(usernameKey, username);
            usernameValue = username;
        }

        return username;
    }

    /**
     * Same as GetUsernameValue, for the password.
     */
    @Override
    public String GetPasswordValue(String password) {
        if(target.getAutoAuthentication()) {
            Chest.putEncryptedString(passwordKey, password);
            passwordValue = password;
        }

        return password;
    }

    /**
     * Records whether the page reported that the user submitted the form.
     */
    @Override
    public void Authenticated(boolean userAuthenticated) {
        userSendAuthentication = userAuthenticated;
    }

    @Override
    public String GetElementIdAndValue(String id, String value) {
        return value;
    }

    //region DOWNLOAD LISTENER
    //==============================================================================================
    // DOWNLOAD LISTENER
    //==============================================================================================
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            DownloadFile(url, mimetype);
        }
    };

    /**
     * Enqueues the download to the public Downloads directory with a visible notification and
     * records its ID; any exception while building or enqueuing the request is logged and reported
     * with a toast.
     */
    private void DownloadFile(String url, String fileTypeName) {
        try{
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(fileTypeName);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            long downloadFileId = downloadManager.enqueue(request);
            downloadFileIdList.add(downloadFileId);
        }catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            showToast("Download Failed");
        }
    }

    /**
     * When the manager returns no URI for the ID, nothing is opened but the ID is still removed
     * from the list; without a MIME type the view intent carries only the data URI.
     */
    private void OpenDownloadedFile(long downloadFileId){
        try {
            Uri downloadedFileUri = downloadManager.getUriForDownloadedFile(downloadFileId);
            String downloadedFileType = downloadManager.getMimeTypeForDownloadedFile(downloadFileId);

            if(downloadedFileUri != null) {
                Intent openDownloadedFile = new Intent(Intent.ACTION_VIEW);
                openDownloadedFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                if (TextUtils.isEmpty(downloadedFileType)) {
                    openDownloadedFile.setData(downloadedFileUri);
                }
                else {
                    openDownloadedFile.setDataAndType(downloadedFileUri, downloadedFileType);
                }
                // If no app can handle the intent this call throws, so the removal below is
                // skipped and the catch shows the no-app toast.
                startActivity(openDownloadedFile);
            }

            downloadFileIdList.remove(downloadFileId);
        }
        catch(Exception exc) {
            Log.e(TAG, exc.getMessage());
            showToast(getString(R.string.no_app_installed_to_open_file));
        }
    }

    private BroadcastReceiver DownloadedFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing ID extra gives -1, which fails the check below, as does any ID this
            // activity did not enqueue.
            long downloadFileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(downloadFileId >= 0 && downloadFileIdList.size() > 0 && downloadFileIdList.contains(downloadFileId)){
                OpenDownloadedFile(downloadFileId);
            }
        }
    };
    //==============================================================================================
    //endregion

    @Override
    public void onClick(View v) {
        // Share opens the WebView's current URL with an ACTION_VIEW intent handled outside this
        // activity.
        switch (v.getId()) {
            case R.id.btn_go_back:
                webView.goBack();
            break;

            case R.id.btn_go_forward:
                webView.goForward();
            break;

            case R.id.btn_refresh:
                webView.reload();
                break;

            case R.id.btn_share:
                Intent openUrl = new Intent(Intent.ACTION_VIEW);
                openUrl.setData(Uri.parse(webView.getUrl()));
                startActivity(openUrl);
            break;

            default:
                break;
        }
    }
}
