package com.vellaria.transflonowplus.ui.activities.home;

import android.os.Bundle;
import android.webkit.WebView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

/**
 * Shows an instructional page given as HTML in "extra_instructional_page_html". The labeled button
 * continues with RESULT_OK; leaving any other way reports RESULT_CANCELED, which makes a caller
 * that opened the page for a result finish as well.
 */
public class InstructionalActivity extends BaseActivity {

    private WebView mInstructionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstructionsView = new WebView(this);
        setContentView(mInstructionsView);

        // Cancelled is the default, so back and up report it. The labeled button replaces it.
        setResult(RESULT_CANCELED);
        addLabeledButton(R.string.label_ok);

        String html = getIntent().getStringExtra("extra_instructional_page_html");
        // A base URL of null keeps '#' and '%' in the HTML from being read as URL syntax.
        mInstructionsView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onLabeledButtonClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's children and native resources with the activity.
        mInstructionsView.removeAllViews();
        mInstructionsView.destroy();
    }
}
