/*
 * Runs a device-to-app migration on one screen. It fetches the migration data, builds a
 * registration from it (asking for a phone number first if needed), uploads that registration,
 * reports the migration as completed, and then opens home or pending activation. Three containers
 * (progress, phone form and error) are switched by the Init*View methods, and each of them makes
 * exactly one container visible. Control passes through a chain of callbacks.
 * mMigrationDataObserver starts ProcessMigrationDataTask, the task starts the registration update
 * watched by mRegisterObserver, and that observer starts the status update watched by
 * mMigrationStateObserver. The fields migrationModel, userHelper and registrationModel carry
 * results from one step to the next.
 */
package com.vellaria.transflonowplus.ui.activities.migration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.migration.MigrationConfigModel;
import com.vellaria.transflonowplus.data.model.migration.MigrationHelper;
import com.vellaria.transflonowplus.data.model.migration.MigrationStatusModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.migration.GetMigrationDataOperation;
import com.vellaria.transflonowplus.processor.operations.impl.migration.UpdateMigrationStateOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.Calendar;

import rx.Observer;

public class MigrationActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(MigrationActivity.class);
    private LinearLayout migration_progress_container;
    private LinearLayout phone_form_container;
    private LinearLayout error_container;
    private Button try_migration_again_btn;
    private TextView migration_progress_state;
    private EditText user_phone;
    private Button submit_phone_btn;
    /**
     * Null when no migration is pending; otherwise the id used both for fetching the migration
     * data and for reporting its final status.
     */
    private String migrationId;
    /**
     * Set only by mMigrationDataObserver when the fetched model has at least one recipient;
     * ProcessMigrationDataTask reads it in onPreExecute.
     */
    private MigrationConfigModel migrationModel;
    private RegistrationModel registrationModel;
    private UserHelper userHelper;

    /**
     * NEW_TASK with CLEAR_TASK replaces whatever task the context belongs to, so this screen
     * becomes the task's only activity and is started even from a non-activity context.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, MigrationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved before the views are bound and before StartMigrationProcess runs at the end of
        // onCreate, because that call passes migrationId to the fetch operation.
        if (ExternalIntegrationHelper.isTherePendingMigration()) {
            migrationId = ExternalIntegrationHelper.getMigrationId();
        } else {
            migrationId = null;
        }

        setContentView(R.layout.activity_migration);
        migration_progress_container = (LinearLayout) findViewById(R.id.migration_indicator_container);
        phone_form_container = (LinearLayout) findViewById(R.id.phone_form_container);
        error_container = (LinearLayout) findViewById(R.id.migration_error_container);
        try_migration_again_btn = (Button) findViewById(R.id.button_try_migration_again);
        // Retry restarts from the data fetch, not from the failed step, so every step runs again
        // with fresh data.
        try_migration_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartMigrationProcess();
            }
        });
        migration_progress_state = (TextView) findViewById(R.id.migration_state);
        user_phone = (EditText) findViewById(R.id.et_migration_phone);
        // The watcher inserts formatting characters as the user types, so the text checked by
        // isValidPhone and later stored as the phone is the formatted string.
        user_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        user_phone.setImeOptions(EditorInfo.IME_ACTION_SEND);
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the send action validates and starts processing, but every editor action hides the
        // keyboard and returns true, so the event is always consumed.
        user_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    if (StringUtils.isValidPhone(user_phone.getText().toString())) {
                        new ProcessMigrationDataTask().execute();
                    } else {
                        showToast(getString(R.string.error_field_phone_is_incorrect));
                    }
                }
                imm.hideSoftInputFromWindow(user_phone.getWindowToken(), 0);
                return true;
            }
        });
        submit_phone_btn = (Button) findViewById(R.id.btn_submit_phone_number);
        // Applies the same validation as the keyboard send action, so both entry points start the
        // task only with a phone that passes isValidPhone.
        submit_phone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isValidPhone(user_phone.getText().toString())) {
                    new ProcessMigrationDataTask().execute();
                } else {
                    showToast(getString(R.string.error_field_phone_is_incorrect));
                }
                imm.hideSoftInputFromWindow(user_phone.getWindowToken(), 0);
            }
        });

        // Called last because it switches containers that must already be bound, and it needs
        // migrationId resolved above.
        StartMigrationProcess();
    }

    /**
     * Starts the asynchronous fetch; the result arrives in mMigrationDataObserver, and meanwhile
     * the progress view shows the getting-data state.
     */
    private void StartMigrationProcess() {
        Processor<MigrationConfigModel> processor = new Processor<>();
        processor.performOperation(Processor.getId(), new GetMigrationDataOperation(this, migrationId, true), mMigrationDataObserver);
        InitMigrationProgressView(getString(R.string.migration_state_getting_data));
    }

    private void InitMigrationProgressView(String initialState) {
        phone_form_container.setVisibility(View.GONE);
        error_container.setVisibility(View.GONE);
        migration_progress_container.setVisibility(View.VISIBLE);
        migration_progress_state.setText(initialState);
    }

    /**
     * Shows the phone form and requests focus with an implicit keyboard, so the user can type the
     * number missing from the migration data.
     */
    private void InitMigrationFormView() {
        error_container.setVisibility(View.GONE);
        migration_progress_container.setVisibility(View.GONE);
        phone_form_container.setVisibility(View.VISIBLE);
        user_phone.setFocusableInTouchMode(true);
        user_phone.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(user_phone, InputMethodManager.SHOW_IMPLICIT);
    }

    private void InitMigrationErrorView() {
        migration_progress_container.setVisibility(View.GONE);
        phone_form_container.setVisibility(View.GONE);
        error_container.setVisibility(View.VISIBLE);
    }

    /**
     * The No button only dismisses. Yes drops the pending external call and returns to
     * HomeActivity, where CLEAR_TOP removes any activities stacked above an existing instance.
     */
    private void ShowConfirmCancelMigrationDialog() {

        // Create Yes,No options dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.popup_cancel_migration_title));
        builder.setMessage(getString(R.string.popup_cancel_migration_message));
        builder.setNegativeButton(R.string.no_message, null);
        builder.setPositiveButton(R.string.yes_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExternalIntegrationHelper.InvalidateExternalCall();
                Intent i = new Intent(MigrationActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while migrating
    }

    /**
     * Up does nothing once no migration is pending; otherwise it only asks for confirmation before
     * abandoning the migration.
     */
    @Override
    public void onUpButtonClicked() {
        if (ExternalIntegrationHelper.isTherePendingMigration())
            ShowConfirmCancelMigrationDialog();
    }

    private Observer<MigrationConfigModel> mMigrationDataObserver = new Observer<MigrationConfigModel>() {
        @Override
        public void onCompleted() {
            //Do nothing
        }

        @Override
        public void onError(Throwable e) {
            InitMigrationErrorView();
        }

        @Override
        public void onNext(MigrationConfigModel model) {
            // A null model or one with no recipients shows the error view.
            if (model != null && model.getRecipients().size() > 0) {
                migrationModel = model;
                // The phone form is skipped when the registration was already sent or the model
                // already carries a phone; otherwise the user must supply one before processing.
                if (Chest.RegistrationInfo.isRegistrationSend() || !StringUtils.isEmpty(model.getUser().getPhone())) {
                    new ProcessMigrationDataTask().execute();
                } else {
                    //Ask the user for his phone
                    InitMigrationFormView();
                }
            } else {
                InitMigrationErrorView();
            }
        }
    };

    /**
     * Builds the registration helper from the migration model off the main thread, then starts the
     * registration upload on the main thread in onPostExecute.
     */
    private class ProcessMigrationDataTask extends AsyncTask<String, String, Boolean> {

        private Context mContext;
        private UserHelper user;
        private MigrationConfigModel model;
        Processor<RegistrationModel> processor = new Processor<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mContext = MigrationActivity.this;
            // Copies migrationModel only when it has recipients, the same condition
            // mMigrationDataObserver checks before storing it.
            if (migrationModel != null && migrationModel.getRecipients().size() > 0) {
                model = migrationModel;
            }
            // This is how a number typed in the phone form reaches the model: it is written in
            // only when the model has no phone of its own.
            if (StringUtils.isEmpty(model.getUser().getPhone()))
                model.getUser().setPhone(user_phone.getText().toString());
        }

        @Override
        protected void onPostExecute(Boolean process) {
            super.onPostExecute(process);
            // On success the helper is published to the shared userHelper field before the upload
            // starts, and the progress view switches to the uploading text.
            if (process) {
                userHelper = user;
                processor.performOperation(Processor.getId(), new UpdateRegistrationOperation(mContext, userHelper, true), mRegisterObserver);
                InitMigrationProgressView(getString(R.string.migration_state_uploading_data));
            } else {
                InitMigrationErrorView();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first published value is shown; doInBackground publishes a single string.
            InitMigrationProgressView(values[0]);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // publishProgress makes onProgressUpdate run on the main thread, which swaps the phone
            // form (if it was showing) for the progress view with the synchronizing text.
            publishProgress(getString(R.string.migration_state_synchronizing));

            // A null result returns false, and onPostExecute then shows the error view instead of
            // uploading.
            user = MigrationHelper.GetUserRegistrationFromMigrationModel(mContext, model);

            // A null helper means nothing is uploaded. The error view is then shown.
            if (user != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Handles the registration upload. Its result is kept in registrationModel for routing later,
     * and the migration is then reported as completed under the same migrationId.
     */
    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError reg");
            InitMigrationErrorView();
        }

        @Override
        public void onNext(RegistrationModel model) {
            registrationModel = model;
            MigrationStatusModel migrationState = new MigrationStatusModel(migrationId, "completed");
            Processor<MigrationStatusModel> processor = new Processor<>();
            processor.performOperation(Processor.getId(), new UpdateMigrationStateOperation(MigrationActivity.this, migrationId, migrationState, true), mMigrationStateObserver);
        }

        @Override
        public void onCompleted() {
        }
    };

    /**
     * Handles the status report. onCompleted clears the pending external call, so a later up press
     * no longer offers the cancel dialog.
     */
    private Observer<MigrationStatusModel> mMigrationStateObserver = new Observer<MigrationStatusModel>() {
        @Override
        public void onCompleted() {
            ExternalIntegrationHelper.InvalidateExternalCall();
        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError reg");
            InitMigrationErrorView();
        }

        @Override
        public void onNext(MigrationStatusModel migrationStateModel) {
            // Only a status equal to "completed" moves on. Any other status leaves the current
            // view in place with no navigation.
            if (migrationStateModel.getStatus().equals("completed")) {
                // Stores the migration time in epoch milliseconds.
                Chest.putLong(Chest.RegistrationInfo.MIGRATION_DATE, Calendar.getInstance().getTimeInMillis());
                ExternalIntegrationHelper.EnableLegacyScheme(MigrationActivity.this, true);

                // When the registration requires no email confirmation, treat the email as confirmed
                if (registrationModel != null && !registrationModel.isEmailConfirmationRequired()) {
                    Chest.RegistrationInfo.setEmailConfirmed(true);
                }
                // Routing: a confirmed email opens home as a fresh task; otherwise pending
                // activation opens. The boolean passed is the negation of
                // isEmailConfirmationRequired, so if confirmation is required, false is passed.
                if (Chest.RegistrationInfo.isEmailConfirmed()) {
                    Intent i = new Intent(MigrationActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    PendingActivationActivity.launchActivity(MigrationActivity.this, registrationModel.isEmailConfirmationRequired() ? false : true);
                }
            }
        }
    };
}
