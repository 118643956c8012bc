/*
 * Shows an upload confirmation screen with the action bar hidden and a close button that runs the
 * inherited up navigation, returning to the parent or finishing. It looks up the message,
 * confirmation, link and logo views and keeps them in protected fields. Subclasses are left to
 * fill these fields with text and to set their visibility after this onCreate runs.
 */
package com.vellaria.transflonowplus.ui.activities.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;

public class BatchViewerActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(BatchViewerActivity.class);

    protected TextView tv_top_message, tv_bottom_message, tv_confirmation_number, tv_confirmation_viewer, tv_find_nearest_printer;
    protected RelativeLayout rl_conf_viewer_link, rl_find_printer_link;
    protected ImageView iv_conf_viewer_icon, iv_tod_feature_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_success);

        // Hidden because the layout supplies its own close button in place of the bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button btnOk = (Button) findViewById(R.id.btn_uploads_notification_close);
        FontUtil.setRegularTypeface(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing uses the same path as the up button, so the manifest parent decides
                // where the user goes.
                onUpButtonClicked();
            }
        });

        // These fields stay null until this onCreate has run, so subclasses must call
        // super.onCreate before touching them.
        tv_top_message = (TextView) findViewById(R.id.tv_top_message);
        tv_bottom_message = (TextView) findViewById(R.id.tv_bottom_message);
        tv_confirmation_number = (TextView) findViewById(R.id.tv_confirmation_number);
        tv_confirmation_viewer = (TextView) findViewById(R.id.tv_confirmation_viewer);
        tv_find_nearest_printer = (TextView) findViewById(R.id.tv_find_nearest_printer);
        rl_conf_viewer_link = (RelativeLayout) findViewById(R.id.rl_conf_viewer_link);
        rl_find_printer_link = (RelativeLayout) findViewById(R.id.rl_find_printer_link);
        iv_conf_viewer_icon = (ImageView) findViewById(R.id.iv_conf_viewer);
        iv_tod_feature_logo = (ImageView) findViewById(R.id.tod_feature_logo);
    }

}
