/*
 * Lets the user pick a server from a spinner of labels, where position 1 means a manually typed
 * URI shown in an edit field. The chosen index is stored in Chest only when the Done button is
 * pressed, after any manual URI has been validated; Up and Back leave the stored choice unchanged.
 * When the screen is started with the check_configs extra and the server has changed, Done also
 * clears the email-confirmed flag and opens PendingActivationActivity.
 */
package com.vellaria.transflonowplus.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

public class ServerChoosingActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(ServerChoosingActivity.class);
    // ====================================================================================== //
    // FIELDS
    // ====================================================================================== //
    private EditText mManualServerUri;
    /**
     * Only mSelectedServerIndex starts at -1; mInitialServerIndex defaults to 0 and is overwritten
     * in onCreate, while the spinner listener keeps mSelectedServerIndex current.
     */
    private int mInitialServerIndex, mSelectedServerIndex = -1;
    private boolean mCheckConfigs = false;

    // ====================================================================================== //
    // OVERRIDDEN METHODS
    // ====================================================================================== //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.title_activity_server_settings);
        addLabeledButton(R.string.action_done);

        // True when the caller wants a server change to force activation again.
        mCheckConfigs = getIntent().getBooleanExtra("check_configs", false);

        Spinner serversSpinner = (Spinner) findViewById(R.id.spinner_servers);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                Chest.ServerUris.getServerUriLabels());
        serversSpinner.setAdapter(adapter);
        mManualServerUri = (EditText) findViewById(R.id.et_manual_server_uri);
        // A value of -1 means no server has been stored yet; the first entry is then both shown
        // and saved.
        mInitialServerIndex = Chest.getInt(Chest.ServerUris.SELECTED_SERVER_INDEX, -1);
        if (mInitialServerIndex == -1) {
            mInitialServerIndex = 0;
            Chest.ServerUris.setSelectedServerUri(0);
        }
        serversSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the manual-entry slot and the only one that shows the edit field.
                if (position == 1) {
                    mManualServerUri.setVisibility(View.VISIBLE);
                    String manualUri = Chest.ServerUris.getSelectedServerUri(position);
                    // The field is filled with the stored manual URI if that slot has one or the
                    // screen opened on it; otherwise it keeps what the user typed.
                    if (!manualUri.isEmpty() || mInitialServerIndex == 1) {
                        mManualServerUri.setText(Chest.getString(Chest.ServerUris.SELECTED_SERVER_URI, ""));
                    }
                } else {
                    mManualServerUri.setVisibility(View.INVISIBLE);
                }
                mSelectedServerIndex = position;
                Log.d(TAG, "Selected server: " + parent.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting the stored index from code makes the listener run, which sets the field's
        // visibility and mSelectedServerIndex.
        serversSpinner.setSelection(mInitialServerIndex, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLabeledButtonClicked() {
        boolean manualServerChanged = false;
        // A visible field means slot 1 is chosen, so its text must be a valid URL before anything
        // is saved.
        if (mManualServerUri.getVisibility() == View.VISIBLE) {
            String newManualUri = mManualServerUri.getText().toString().trim();
            if (!StringUtils.isValidUrl(newManualUri)) {
                showToast("Server URI is invalid.\nIt should be like\nhttps://domain.example\nor\nhttp://192.168.1.127:8080");
                return;
            } else {
                // Comparing against the stored manual URI catches a change even when the index
                // stays 1, such as a new host typed into slot 1.
                if (!newManualUri.equals(Chest.getString(Chest.ServerUris.SELECTED_SERVER_URI, ""))) {
                    manualServerChanged = true;
                }
                Chest.putString(Chest.ServerUris.SELECTED_SERVER_URI, newManualUri);
            }
        }

        Chest.ServerUris.setSelectedServerUri(mSelectedServerIndex);
        // For example, if the screen opened with check_configs at index 0 and the user picks 2,
        // the indices differ, so the email-confirmed flag is cleared and activation starts again;
        // without check_configs the screen just closes.
        if (mCheckConfigs && (manualServerChanged || mInitialServerIndex != mSelectedServerIndex)) {
            Chest.RegistrationInfo.setEmailConfirmed(false);
            PendingActivationActivity.launchActivity(this);
        } else {
            // Calls the base back handling directly, which skips this class's override and its
            // "Changes were reverted" toast.
            super.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpButtonClicked() {
        // Nothing is written to Chest on this path, so the stored selection stays as it was, apart
        // from any default saved in onCreate.
        showToast("Changes were reverted");
        super.onUpButtonClicked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        showToast("Changes were reverted");
        super.onBackPressed();
    }
}
