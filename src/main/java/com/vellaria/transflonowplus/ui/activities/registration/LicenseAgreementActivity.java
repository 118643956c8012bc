package com.vellaria.transflonowplus.ui.activities.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.ui.activities.BaseRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.migration.MigrationActivity;

/**
 * Class that contains a web view that shows the license agreement to the user and that will
 * continue to registration, or to migration if one is pending, if the user accepts the agreement.
 */
public class LicenseAgreementActivity extends BaseRegistrationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_agreement);

        WebView wv = (WebView) findViewById(R.id.wv_license_agreement);
        wv.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView rather than being handed to
        // another app.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("https://eula.example/eula/eula.html");

        // With "just_show" true, the agreement is view-only and the agree/disagree buttons are
        // hidden.
        boolean justShow = getIntent().getBooleanExtra("just_show", false);

        if (!justShow) {
            // The icon span covers only the first space (0 to 1), and the second space separates
            // it from the label. The span flag 1 aligns the icon to the text baseline.
            SpannableString buttonText = new SpannableString("  " + getString(R.string.label_agree));
            buttonText.setSpan(
                    new ImageSpan(getApplicationContext(), R.drawable.ic_agree, 1),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Button agreeButton = (Button) findViewById(R.id.btn_license_agreement_agree);
            agreeButton.setText(buttonText);

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start the App Registration if there is not pending migration
                    // otherwise, start the migration activity
                    if (ExternalIntegrationHelper.isTherePendingMigration()){
                        // This activity is not finished, so back from the next screen returns to
                        // the agreement.
                        startActivity(new Intent(LicenseAgreementActivity.this, MigrationActivity.class));
                    } else {
                        startActivity(new Intent(LicenseAgreementActivity.this, RegistrationActivity.class));
                    }

                }
            });

            buttonText = new SpannableString("  " + getString(R.string.label_disagree));
            buttonText.setSpan(
                    new ImageSpan(getApplicationContext(), R.drawable.ic_disagree, 1),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Button disagreeButton = (Button) findViewById(R.id.btn_license_agreement_disagree);
            disagreeButton.setText(buttonText);

            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if there is a pending migration ask the user if he/she is really sure to leave the migration
                    // otherwise, finish the current activity
                    if (ExternalIntegrationHelper.isTherePendingMigration()){
                        ShowConfirmCancelMigrationDialog();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.ll_license_agreement_btn_container).setVisibility(View.GONE);
        }
    }

    /**
     * No only closes the dialog. Yes drops the external call and relaunches
     * BeginRegistrationActivity in a cleared task, which removes this screen.
     */
    private void ShowConfirmCancelMigrationDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.popup_cancel_migration_title));
        dialog.setMessage(getString(R.string.popup_cancel_migration_message));
        dialog.setNegativeButton(R.string.no_message, null);
        dialog.setPositiveButton(R.string.yes_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This runs before the relaunch, so the new BeginRegistrationActivity reads the
                // external state after it has been invalidated.
                ExternalIntegrationHelper.InvalidateExternalCall();
                BeginRegistrationActivity.launch(LicenseAgreementActivity.this);
            }
        });
        dialog.show();
    }

    @Override
    public void onUpButtonClicked() {
        // if there is a pending migration ask the user if he/she is really sure to leave the migration
        // otherwise, finish the current activity
        if (ExternalIntegrationHelper.isTherePendingMigration()) {
            ShowConfirmCancelMigrationDialog();
        } else {
            finish();
        }
    }
}
