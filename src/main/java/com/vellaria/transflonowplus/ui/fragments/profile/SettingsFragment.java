/*
 * Shows the settings screen: two toggles that are saved to Chest on every tap, a version label,
 * and hidden server and ELD controls. Tapping the version label more than 15 times while the
 * screen stays resumed reveals the server chooser button. If some recipient has ELD enabled, the
 * same taps also reveal the ELD database and server path fields. Those two fields are loaded from
 * Chest when the view is created and written back in onStop. The reset button logs the Geotab user
 * out after confirmation and blanks both fields, so the next stop stores empty values.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.ui.activities.ServerChoosingActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private CheckedTextView mAutodetectBorders;
    private CheckedTextView mUseExternalCamera;
    private Button mResetELD;
    private ViewGroup mEldSettingsContainer;
    private EditText mEldDatabase;
    private EditText mEldServer;
    private TextView mEldSettingLabel;
    /**
     * Counts taps on the version label since the last onResume and is compared against 15 to
     * decide when to reveal the hidden settings.
     */
    private int mServerTaps;
    /**
     * Set only in onCreateView, so it gates loading, revealing and saving of the ELD fields for
     * the whole life of the view.
     */
    private boolean mELDEnabled;

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the count here means all the taps must happen in one resumed session; leaving
        // the screen and coming back starts again from zero.
        mServerTaps = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        mAutodetectBorders = (CheckedTextView) root.findViewById(R.id.ctv_settings_autodetect_borders);
        // When no value has been stored yet, the toggle starts checked.
        mAutodetectBorders.setChecked(Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true));
        mAutodetectBorders.setOnClickListener(this);

        mUseExternalCamera = (CheckedTextView) root.findViewById(R.id.ctv_settings_use_external_camera);
        mUseExternalCamera.setChecked(Chest.Configs.getUseExternalCameraApp());
        mUseExternalCamera.setOnClickListener(this);

        mEldSettingsContainer = (ViewGroup) root.findViewById(R.id.eld_settings_container);
        mEldSettingLabel = (TextView) root.findViewById(R.id.tv_eld_config_settings);
        mEldDatabase = (EditText) root.findViewById(R.id.et_eld_database);
        mEldServer = (EditText) root.findViewById(R.id.et_eld_server_path);
        mResetELD = (Button) root.findViewById(R.id.btn_reset_eld);
        // The reset runs only when the user confirms with OK; Cancel just dismisses the dialog and
        // changes nothing.
        mResetELD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure that you want to reset ELD?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetELD();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        mELDEnabled = Chest.getUserHelper(getContext()).isThereAnyRecipientsWithELDEnabled();
        // Only the reset button is shown here; the container holding the database and server
        // fields stays as laid out until the hidden tap gesture below reveals it.
        if (mELDEnabled) {
           mResetELD.setVisibility(View.VISIBLE);
           mEldDatabase.setText(Chest.getString("geotab:previous:database:name", ""));
           mEldServer.setText(Chest.getString("geotab:previous:server:path", ""));
        }

        SpannableString versionString = new SpannableString(getString(R.string.config_app_title) + " version: " + Chest.BuildInfo.getClientVersion());
        versionString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView versionTextView = (TextView) root.findViewById(R.id.tv_transflo_version);
        versionTextView.setText(versionString);

        // Declared final so the anonymous tap listener below can make it visible.
        final Button serverSettings = (Button) root.findViewById(R.id.ctv_settings_select_server);
        serverSettings.setOnClickListener(this);
        // Hidden settings are revealed after more than 15 taps on the version label
        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment makes the 16th tap the first to reveal anything. Every later
                // tap runs the block again, reloading the ELD fields from Chest and replacing any
                // text typed since the last save.
                if (++mServerTaps > 15) {
                    serverSettings.setVisibility(View.VISIBLE);
                    if (mELDEnabled) {
                        mEldSettingsContainer.setVisibility(View.VISIBLE);
                        mEldSettingLabel.setVisibility(View.VISIBLE);
                        mEldDatabase.setText(Chest.getString("geotab:previous:database:name", ""));
                        mEldServer.setText(Chest.getString("geotab:previous:server:path", ""));
                    }
                }
            }
        });

        return root;
    }

    private void resetELD() {
        // Logs out with no callback and raises the ELD_RESET flag. The fields are cleared last, so
        // onStop then stores empty strings as the saved database name and server path.
        GeotabManager.getInstance(getContext()).logoutUser(null);
        Chest.putBoolean(Chest.RegistrationInfo.ELD_RESET, true);
        mEldDatabase.setText("");
        mEldServer.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // When ELD was not enabled at creation, saving is skipped and the stored values stay as
        // they were.
        if (mELDEnabled) {
            Chest.putString("geotab:previous:database:name", mEldDatabase.getText().toString());
            Chest.putString("geotab:previous:server:path", mEldServer.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips its check mark first and then stores the new state, so the view and
        // Chest agree. Ids other than these three are ignored.
        switch (v.getId()) {
            case R.id.ctv_settings_autodetect_borders:
                mAutodetectBorders.setChecked(!mAutodetectBorders.isChecked());
                Chest.putBoolean(Chest.Configs.AUTODETECT_BORDERS, mAutodetectBorders.isChecked());
                break;
            case R.id.ctv_settings_use_external_camera:
                mUseExternalCamera.setChecked(!mUseExternalCamera.isChecked());
                Chest.Configs.setUseExternalCameraApp(mUseExternalCamera.isChecked());
                break;
            case R.id.ctv_settings_select_server:
                Intent intent = new Intent(getActivity(), ServerChoosingActivity.class);
                // ServerChoosingActivity is started with check_configs set to true.
                intent.putExtra("check_configs", true);
                startActivity(intent);
                break;
        }
    }
}
