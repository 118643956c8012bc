/*
 * Shows the registration start screen and routes the user onward: the begin button opens the
 * license agreement, and a transfer button appears only while legacy-app data is waiting to be
 * migrated. Tapping the logo repeatedly reveals the current-server label and a settings button
 * that opens server selection for a result. The result handler then reads the selected server
 * again and refreshes the label. When external integration data carries a recipient id, a modal
 * dialog is shown on creation, and cancelling it closes the screen.
 */
package com.vellaria.transflonowplus.ui.activities.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.migration.MigrationHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.ui.activities.BaseRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.ServerChoosingActivity;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;

/**
 * Splash activity for registering users. This activity displays a logo and initiates the
 * registration process.
 */
public class BeginRegistrationActivity extends BaseRegistrationActivity {

    /**
     * Request code for the server selection screen; onActivityResult matches on it to know the
     * selected server may have changed.
     */
    private static final int REQUEST_CODE_SETTINGS_ACTIVITY = 0x1A45;

    private static final String TAG = Log.getNormalizedTag(BeginRegistrationActivity.class);

    private String mCurrentServerLabel;
    private TextView mCurrentServerTextView;

    private ImageView tfLogo;
    private Button settingsButton;
    private Button transferBtn;

    /**
     * Counts logo taps for the hidden settings reveal; it starts at 0 in onCreate and is never
     * reset afterwards.
     */
    private int mLogoTab;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BeginRegistrationActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task before this activity starts,
        // so it becomes the root and Back cannot return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_begin_registration);

        mLogoTab = 0;

        tfLogo = (ImageView) findViewById(R.id.iv_begin_registration_logo);
        transferBtn = (Button) findViewById(R.id.btn_transfer_data);
        // The legacy scheme is enabled only when no legacy data is pending transfer; while a
        // transfer is pending it is disabled and the transfer button is shown.
        if (MigrationHelper.isDataToTransferFromLegacyApp(this))
        {
            transferBtn.setVisibility(View.VISIBLE);
            ExternalIntegrationHelper.EnableLegacyScheme(this, false);
        }
        else
        {
            transferBtn.setVisibility(View.GONE);
            ExternalIntegrationHelper.EnableLegacyScheme(this, true);
        }
        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MigrationHelper.getIntentToStarTransfer());
            }
        });

        String currentServer = (Chest.ServerUris.getSelectedServerLabel()).toUpperCase();
        Log.i(TAG, "Current server URI: " + currentServer);

        mCurrentServerLabel = getString(R.string.label_current_server);

        mCurrentServerTextView = (TextView)findViewById(R.id.tv_current_server);
        // Starts invisible so that only the logo-tap gesture reveals which server is in use.
        mCurrentServerTextView.setVisibility(View.INVISIBLE);
        FontUtil.setRegularTypeface(mCurrentServerTextView);
        setCurrentServerLabel(currentServer);

        Button beginRegistrationButton = (Button) findViewById(R.id.btn_begin_registration);

        FontUtil.setRegularTypeface(beginRegistrationButton);
        beginRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BeginRegistrationActivity.this, LicenseAgreementActivity.class));
            }
        });

        settingsButton = (Button) findViewById(R.id.btn_begin_registration_settings);
        FontUtil.setRegularTypeface(settingsButton);

        // Tapping the logo more than 15 times reveals the server settings
        tfLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogoTab++;
                // The views become visible on the 16th tap. Each later tap sets a new click
                // listener on the settings button, replacing the previous one, so the behaviour
                // does not change.
                if(mLogoTab > 15)
                {
                    mCurrentServerTextView.setVisibility(View.VISIBLE);
                    settingsButton.setVisibility(View.VISIBLE);

                    settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result is handled in onActivityResult, which refreshes the
                            // server label.
                            startActivityForResult(new Intent(BeginRegistrationActivity.this, ServerChoosingActivity.class), REQUEST_CODE_SETTINGS_ACTIVITY);
                        }
                    });
                }
            }
        });

        // The confirmation dialog is shown only when external data exists and includes a recipient
        // id, because that id is inserted into the dialog message.
        if(ExternalIntegrationHelper.hasData() && ExternalIntegrationHelper.getRecipientId() != null)
        {
            ExternalRegistrationRequestDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the legacy data again on every resume, so the transfer button disappears once a
        // transfer has consumed that data. Unlike onCreate, this does not toggle the legacy
        // scheme.
        if (MigrationHelper.isDataToTransferFromLegacyApp(this))
        {
            transferBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            transferBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so the label is refreshed even if the user backed out
        // without choosing a server.
        if (requestCode == REQUEST_CODE_SETTINGS_ACTIVITY) {

            String currentServer = (Chest.ServerUris.getSelectedServerLabel()).toUpperCase();

            setCurrentServerLabel(currentServer);

            Log.i(TAG, "New server URI: " + currentServer);
        } else {
            // Otherwise, use the default implementation
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * mCurrentServerLabel is a format string whose placeholder receives the uppercased server
     * label. The null check covers calls made before the view is bound.
     */
    private void setCurrentServerLabel(String currentServer) {
        if(mCurrentServerTextView != null) {
            mCurrentServerTextView.setText(String.format(mCurrentServerLabel, currentServer));
        }
    }

    /**
     * The dialog is modal. Because neither Back nor an outside touch dismisses it, the user must
     * choose: Yes only dismisses it and stays on this screen, while Cancel also finishes the
     * activity.
     */
    private void ExternalRegistrationRequestDialog()
    {
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle(R.string.external_app_dialog_title);
        alertbuilder.setMessage(String.format(getResources().getString(R.string.external_app_dialog_message), ExternalIntegrationHelper.getRecipientId()));

        alertbuilder.setCancelable(false);
        alertbuilder.setPositiveButton(
                R.string.label_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertbuilder.setNegativeButton(
                R.string.label_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog alertDialog = alertbuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
