/*
 * Shows a help page in a WebView. onCreate reads the recipient id extra and the help address.
 * onStart builds the WebView with JavaScript enabled and loads the address, adding a rid query
 * parameter only when a recipient id is present and the address does not already contain one.
 * onDestroy tears the WebView down.
 */
package com.vellaria.transflonowplus.ui.activities.home;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.StringUtils;

public class HelpActivity extends BaseActivity {

	private WebView helpView;
    private String recipientId;
	private String urlHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
        this.recipientId = getIntent().getStringExtra("help_for_recipient");
		this.urlHelp = BehaviorHelper.getHelpUri();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.helpView = (WebView) findViewById(R.id.wv_help);
		this.helpView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		WebViewClient webViewClient = new WebViewClient();
		this.helpView.setWebViewClient(webViewClient);
        // Add the recipient ID only if the URI
        // does not contains the recipient id yet
        if (StringUtils.isEmpty(this.recipientId)) {
            this.helpView.loadUrl(this.urlHelp);
        } else {
            if (!this.urlHelp.toLowerCase().contains("?rid=")) {
                this.helpView.loadUrl(BehaviorHelper.getHelpUri() + "?rid=" + this.recipientId);
            } else {
                this.helpView.loadUrl(BehaviorHelper.getHelpUri());
            }
        }
        this.helpView.setWebChromeClient(new WebChromeClient() {
        });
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
		// Child views are removed before destroy so the WebView is emptied before its resources
		// are released.
		this.helpView.removeAllViews();
		this.helpView.destroy();
	}
}
