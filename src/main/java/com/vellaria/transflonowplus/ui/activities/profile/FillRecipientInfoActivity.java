/*
 * Drives the recipient step of registration. The hosted FillRecipientInfoFragment calls onActions
 * either to open AddNewRecipientActivity or to submit the user through
 * UpdateRegistrationOperation. The running operation's id and the user go into the saved state, so
 * a recreated activity resubmits with the same id when one was in flight. On success it marks any
 * external integration as finished, then goes to HomeActivity for profile edits or to
 * PendingActivationActivity otherwise. An error clears the id, hides the progress dialog and shows
 * the error.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.BaseRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.FillRecipientInfoFragment;
import com.vellaria.transflonowplus.util.Log;

import rx.Observer;

public class FillRecipientInfoActivity extends BaseRegistrationActivity implements FillRecipientInfoFragment.OnActionsListener {
    private static final String TAG = Log.getNormalizedTag(FillRecipientInfoActivity.class);
    private static final String FRAGMENT_TAG_REGISTRATION_INFO = FillRecipientInfoFragment.class.getName();

    private static final String REGISTER_ID_OUT_STATE = "register_id_out_state";
    private static final String USER_OUT_STATE = "user_out_state";

    public static final String FLAG_FROM_PROFILE = "flag_from_profile";

    /**
     * -1 marks no registration in flight. Each observer callback resets it, so a save taken
     * afterwards records no pending work.
     */
    private long mRegisterOperationId = -1;

    private UserHelper mUserHelper;

    /**
     * Selects the destination in onNext: HomeActivity when true, PendingActivationActivity when
     * false.
     */
    private boolean mFromProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;

        UserHelper user = bundle.getParcelable("user_model_extra");
        RecipientHelper recipient = bundle.getParcelable("recipient_model_extra");

        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_REGISTRATION_INFO, bundle);
        } else {
            // Restores the id and user written in onSaveInstanceState and re-subscribes only when
            // a registration was running (a saved -1 means none was).
            mRegisterOperationId = savedInstanceState.getLong(REGISTER_ID_OUT_STATE);
            mUserHelper = savedInstanceState.getParcelable(USER_OUT_STATE);
            // On restore the flag is taken from the launch extras, defaulting to false when
            // absent.
            mFromProfile = bundle.getBoolean(FLAG_FROM_PROFILE, false);
            if (mRegisterOperationId > 0) {
                performRegisterOperation();
            }
        }
    }

    @Override
    public void onActions(int action, UserHelper userHelper, boolean fromProfile) {
        Intent intent;

        // Codes other than 0 and 1 reach the default branch and do nothing.
        switch (action) {
            // add a new recipient
            case 0:
                intent = new Intent(this, AddNewRecipientActivity.class);
                intent.putExtra("user_model_extra", userHelper);
                intent.putExtra(AddNewRecipientActivity.FLAG_FROM_PROFILE, fromProfile);
                startActivity(intent);
                break;
            // send the registration
            case 1:
                // Both are stored before submitting because the observer reads mFromProfile and
                // performRegisterOperation reads mUserHelper.
                mFromProfile = fromProfile;
                mUserHelper = userHelper;
                showRegistrationProgressDialog();
                performRegisterOperation();
                break;
            default:
                break;
        }
    }

    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onNext(RegistrationModel model) {
            mRegisterOperationId = -1;

            hideProgressDialog();

            // The integration is marked finished only when it actually holds data.
            if (ExternalIntegrationHelper.hasData()) {
                ExternalIntegrationHelper.setRegistrationFinished(true);
            }

            if (mFromProfile) {
                Intent intent = new Intent(FillRecipientInfoActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so HomeActivity becomes its
                // only activity and back cannot return to the registration screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Passes true when the model says no email confirmation is required and false when
                // one is.
                PendingActivationActivity.launchActivity(FillRecipientInfoActivity.this, !model.isEmailConfirmationRequired());
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.d(TAG, "onError reg");
            mRegisterOperationId = -1;

            hideProgressDialog();

            showError(throwable);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(REGISTER_ID_OUT_STATE, mRegisterOperationId);
        outState.putParcelable(USER_OUT_STATE, mUserHelper);
    }

    private void performRegisterOperation() {
        // A positive id is reused, so the call made after recreation passes the same id as the
        // original submission; only an idle value below 1 draws a new one.
        if (mRegisterOperationId < 1) {
            mRegisterOperationId = Processor.getId();
        }

        Processor<RegistrationModel> processor = new Processor<>();
        processor.performOperation(mRegisterOperationId, new UpdateRegistrationOperation(this, mUserHelper), mRegisterObserver);
    }

    public void showRegistrationProgressDialog() {
        showProgressDialog(R.string.dialog_progress_registering);
    }
}
