/*
 * Shows the waiting-for-email-confirmation screen and drives three background operations from it:
 * checking activation (GetConfigOperation), resending the registration
 * (UpdateRegistrationOperation) and wiping user data to start over (ClearUserDataOperation). Each
 * operation's id lives in a field that is -1 while idle, so at most one runs at a time. The ids
 * and the restored UserHelper are saved in onSaveInstanceState and read back in onCreate, and a
 * running operation is re-issued under its saved id. The user is loaded from the provider by
 * RestoreUserAsyncTask before any operation that needs it starts.
 */
package com.vellaria.transflonowplus.ui.activities.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.ClearUserDataOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;

import rx.Observer;

public class PendingActivationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = Log.getNormalizedTag(PendingActivationActivity.class);

    /**
     * Bundle keys for the three operation ids; onSaveInstanceState writes them and onCreate reads
     * them back, defaulting to -1.
     */
    private static final String KEY_CHECK_OPERATION_ID = "check_operation_id_key";

    private static final String KEY_RE_REGISTER_OPERATION_ID = "re_register_operation_id_key";

    private static final String KEY_CLEAR_ALL_OPERATION_ID = "clear_all_operation_id_key";

    private UserHelper mUserHelper;

    /**
     * Read from the launch extras; when true, the activation check starts on its own once the user
     * has been restored.
     */
    private boolean mGetConfigImmediately = false;

    /**
     * Id of the running activation check, or -1 when none is running; the observer resets it to -1
     * on both success and error.
     */
    private long mGetConfigsOperationId = -1;

    public static void launchActivity(Context context) {
        launchActivity(context, false);
    }

    /**
     * makeRestartActivityTask makes this screen the root of a cleared task, so earlier
     * registration screens are not left on the back stack; the bundle is always attached, which
     * onCreate relies on.
     */
    public static void launchActivity(Context context, boolean getConfigsImmediately) {
        if (context != null) {
            final Bundle extras = new Bundle();
            extras.putBoolean("get_config_immediately", getConfigsImmediately);

            final Intent intent = IntentCompat.makeRestartActivityTask(new ComponentName(
                    context, PendingActivationActivity.class));
            intent.putExtras(extras);

            context.startActivity(intent);
        }
    }

    /**
     * Same cleared-task launch, but flags the profile origin so onCreate hides the start-over
     * button.
     */
    public static void launchActivityFromProfile(Context context) {
        if (context != null) {
            final Bundle extras = new Bundle();
            extras.putBoolean("from_profile", true);

            final Intent intent = IntentCompat.makeRestartActivityTask(new ComponentName(
                    context, PendingActivationActivity.class));
            intent.putExtras(extras);

            context.startActivity(intent);
        }
    }

    private Observer<Boolean> mGetConfigsObserver = new SimpleObserver<Boolean>() {
        @Override
        public void onNext(Boolean aBoolean) {
            mGetConfigsOperationId = -1;
            hideProgressDialog();

            // Success means the server accepted the user, so the confirmed flag is stored before
            // moving on; finishing removes this screen, the root of its task, from the back stack.
            Chest.RegistrationInfo.setEmailConfirmed(true);

            startActivity(new Intent(PendingActivationActivity.this, HomeActivity.class));
            PendingActivationActivity.this.finish();
        }

        @Override
        public void onError(Throwable e) {
            mGetConfigsOperationId = -1;
            hideProgressDialog();

            if (e instanceof JustThrowable) {
                final JustThrowable error = (JustThrowable) e;
                // An unauthorized response here means the email is not confirmed yet, so it gets
                // the activation-failure message instead of the generic error text.
                if (error.getErrorCode() == ErrorsFabric.UNAUTHORIZED_ERROR_CODE) {
                    showError(R.string.error_activation_failure_title,
                            R.string.error_activation_failure);
                } else {
                    showError(error);
                }
            } else {
                showError(e);
            }
        }
    };

    private long mReRegisterOperationId = -1;

    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onNext(RegistrationModel registrationModel) {
            mReRegisterOperationId = -1;
            hideProgressDialog();

            showToast(getString(R.string.toast_success));
        }

        @Override
        public void onError(Throwable e) {
            mReRegisterOperationId = -1;
            hideProgressDialog();

            showError(e);
        }
    };

    private long mClearAllOperationId = -1;

    /**
     * The clear-all result carries no value; the onNext call alone signals completion, after which
     * the user goes back to the first registration step.
     */
    private Observer<Void> mClearAllObserver = new SimpleObserver<Void>() {
        @Override
        public void onNext(Void aVoid) {
            mClearAllOperationId = -1;
            hideProgressDialog();

            BeginRegistrationActivity.launch(PendingActivationActivity.this);
        }

        @Override
        public void onError(Throwable e) {
            mClearAllOperationId = -1;
            hideProgressDialog();

            PendingActivationActivity.this.showError(e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_instructions);

        final Bundle extras = getIntent().getExtras();
        // getExtras is read without a null check because both launch methods always attach a
        // bundle.
        mGetConfigImmediately = extras.getBoolean("get_config_immediately", false);
        final boolean isFromProfile = extras.getBoolean("from_profile", false);

        final Button emailButton = (Button) findViewById(R.id.btn_instructions_email);
        emailButton.setText(Chest.RegistrationInfo.getEmail());
        emailButton.setOnClickListener(this);
        FontUtil.setMediumTypeface(emailButton);

        final TextView emailInstructions = (TextView) findViewById(R.id.label_email_instructions);
        emailInstructions.setText(Html.fromHtml(getString(R.string.label_email_instructions)));


        final View proceedButton = findViewById(R.id.btn_instructions_proceed);
        proceedButton.setOnClickListener(this);

        final View resendButton = findViewById(R.id.btn_instructions_resend);
        resendButton.setOnClickListener(this);

        final View startOverButton = findViewById(R.id.btn_instructions_start_over);
        startOverButton.setOnClickListener(this);
        if (isFromProfile) {
            // Starting over is not offered when coming from the profile
            startOverButton.setVisibility(View.INVISIBLE);
        }

        if (savedInstanceState == null) {
            // We need to retrieve user from our database
            new RestoreUserAsyncTask().execute();
        } else {

            mReRegisterOperationId = savedInstanceState.getLong(KEY_RE_REGISTER_OPERATION_ID, -1);
            mGetConfigsOperationId = savedInstanceState.getLong(KEY_CHECK_OPERATION_ID, -1);
            mClearAllOperationId = savedInstanceState.getLong(KEY_CLEAR_ALL_OPERATION_ID, -1);

            // A pending clear is resumed before the user is read from saved state, since
            // ClearUserDataOperation takes only the context and does not need mUserHelper.
            if (mClearAllOperationId > 1) {
                performClearAllOperation();
                return;
            }

            // Only read on recreation; if it was not saved, the restore task reloads it and then
            // resumes any pending operation itself.
            mUserHelper = savedInstanceState.getParcelable("user_model_extra");
            if (mUserHelper == null) {
                // then we need to retrieve user from our database
                new RestoreUserAsyncTask().execute();
                return;
            } else {
                // user not null and one of this operation may already be triggered
                // so we need to check this things

                if (mReRegisterOperationId > 1) {
                    performReRegisterOperation();
                } else if (mGetConfigsOperationId > 1) {
                    performGetConfigsOperation();
                }
            }
        }

        // now we can think that activity is already restored and we've got all needed instance

        // we need to broadcast kill intent, to close the other registration activities
        sendBroadcast(new Intent("com.vellaria.transflonowplus.KILL_ON_REGISTRATION_FINISH_COMPAT"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_instructions_email: {
                Intent changeEmail = new Intent(this, ChangeEmailAddressActivity.class);
                // Passes the current user, which may still be null if RestoreUserAsyncTask has not
                // finished yet.
                changeEmail.putExtra("user_model_extra", mUserHelper);
                startActivity(changeEmail);
                break;
            }

            case R.id.btn_instructions_proceed:
                // This guard blocks a second operation while any of the three is still in flight,
                // whatever dialog is showing.
                if (noOperationsRunning()) {
                    showProceedProgressDialog();
                    performGetConfigsOperation();
                }
                break;

            case R.id.btn_instructions_resend:
                if (noOperationsRunning()) {
                    showRegistrationProgressDialog();
                    performReRegisterOperation();
                }
                break;

            case R.id.btn_instructions_start_over:
                if (noOperationsRunning()) {
                    showCleaningProgressDialog();
                    performClearAllOperation();
                }
                break;
        }
    }

    private boolean noOperationsRunning() {
        return mReRegisterOperationId == -1 &&
                mGetConfigsOperationId == -1 &&
                mClearAllOperationId == -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the ids lets onCreate tell a running operation apart from an idle one (-1) and
        // re-issue it under the same id.
        outState.putParcelable("user_model_extra", mUserHelper);
        outState.putLong(KEY_RE_REGISTER_OPERATION_ID, mReRegisterOperationId);
        outState.putLong(KEY_CHECK_OPERATION_ID, mGetConfigsOperationId);
        outState.putLong(KEY_CLEAR_ALL_OPERATION_ID, mClearAllOperationId);
    }

    public void showPrepareProgressDialog() {
        showProgressDialog(R.string.dialog_progress_prepare);
    }

    public void showProceedProgressDialog() {
        showProgressDialog(R.string.dialog_progress_checking_registration);
    }

    public void showRegistrationProgressDialog() {
        showProgressDialog(R.string.dialog_progress_registering);
    }

    public void showCleaningProgressDialog() {
        showProgressDialog(R.string.dialog_progress_cleaning);
    }

    private void performGetConfigsOperation() {
        // When resuming after recreation the saved id is kept rather than a new one taken from
        // Processor.getId, so the request is re-issued under its original id; the other two
        // perform methods follow the same rule.
        if (mGetConfigsOperationId == -1) {
            // means new operation fired
            mGetConfigsOperationId = Processor.getId();
        }

        Processor<Boolean> processor = new Processor<>();
        processor.performOperation(mGetConfigsOperationId, new GetConfigOperation(this,
                mUserHelper), mGetConfigsObserver);
    }

    private void performReRegisterOperation() {
        if (mReRegisterOperationId == -1) {
            // means new operation fired
            mReRegisterOperationId = Processor.getId();
        }

        Processor<RegistrationModel> processor = new Processor<>();
        // The true flag is passed through unchanged to UpdateRegistrationOperation.
        processor.performOperation(mReRegisterOperationId, new UpdateRegistrationOperation(this,
                        mUserHelper, true),
                mRegisterObserver);
    }

    private void performClearAllOperation() {
        if (mClearAllOperationId == -1) {
            // means new operation fired
            mClearAllOperationId = Processor.getId();
        }

        Processor<Void> processor = new Processor<>();
        processor.performOperation(mClearAllOperationId, new ClearUserDataOperation(this),
                mClearAllObserver);
    }

    /**
     * Loads the stored user off the main thread while the prepare dialog is showing, then decides
     * which operation, if any, to start.
     */
    private class RestoreUserAsyncTask extends AsyncTask<Void, Void, UserHelper> {

        private Context mContext;

        @Override
        protected void onPreExecute() {
            showPrepareProgressDialog();
            // The context is captured in onPreExecute, on the main thread, so doInBackground only
            // reads the field.
            mContext = PendingActivationActivity.this;
        }

        @Override
        protected UserHelper doInBackground(Void... params) {
            return ProviderHelper.getInstance(mContext).restoreUser();
        }

        @Override
        protected void onPostExecute(UserHelper userHelper) {
            hideProgressDialog();

            mUserHelper = userHelper;

            // No operation is started once the activity is already finishing. On a fresh start all
            // ids are -1, so only the mGetConfigImmediately branch can apply; the resume branches
            // matter when recreation found no saved user.
            if (!isFinishing()) {
                if (mReRegisterOperationId > 1) {
                    performReRegisterOperation();
                } else if (mGetConfigsOperationId > 1) {
                    performGetConfigsOperation();
                } else if (mGetConfigImmediately) {
                    showProceedProgressDialog();
                    performGetConfigsOperation();
                }
            }
        }
    }

}
