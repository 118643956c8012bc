/*
 * Lets the user change the registration email and resubmit it. A valid address is written into the
 * working UserHelper, and an UpdateRegistrationOperation is run through Processor under an
 * operation id. That id and the user are saved in instance state, so a recreated activity calls
 * the operation again with the same id. On success the user is cached and pending activation is
 * launched; on failure the error is shown.
 */
package com.vellaria.transflonowplus.ui.activities.registration;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.StringUtils;

import rx.Observer;

public class ChangeEmailAddressActivity extends BaseActivity{

    private static final String KEY_OPERATION_ID = "operation_id_key";

    private TransField mEmailField;
    /**
     * -1 marks that no operation is in flight; any value below 1 is treated as none.
     */
    private long mOperationId = -1L;
    private UserHelper mUserHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_activity);

        // Fill in the info
        String email = Chest.RegistrationInfo.getEmail();
        mEmailField = (TransField)findViewById(R.id.et_registration_info_email);
        mEmailField.setText(email);
        // Places the cursor after the prefilled address.
        mEmailField.setSelection(email.length(), email.length());


        addLabeledButton(R.string.action_change);

        // On first launch the working user is the clone() of the intent extra; after recreation it
        // comes from the saved bundle instead.
        if(savedInstanceState == null) {
            UserHelper user = getIntent().getParcelableExtra("user_model_extra");
            mUserHelper = user.clone();
        }
        else {
            mUserHelper = savedInstanceState.getParcelable("user_model_extra");
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);

            // A positive saved id means an update was still running when state was saved.
            // performOperation keeps that id, because it only draws a new one when the id is below
            // 1.
            if(mOperationId > 0) {
                performOperation();
            }
        }
    }

    @Override
    public void onLabeledButtonClicked() {

        String email = mEmailField.getValue();
        // An invalid address shows a toast and leaves the working user unchanged.
        if (!StringUtils.isValidEmail(email)) {
            showToast(R.string.error_field_email_is_incorrect);
        } else {
            mUserHelper.setEmail(email);
            showRegistrationProgressDialog();
            performOperation();
        }
    }

    private void performOperation() {
        if(mOperationId < 1) {
            mOperationId = Processor.getId();
        }

        Processor<RegistrationModel> processor = new Processor<>();
        processor.performOperation(mOperationId, new UpdateRegistrationOperation(this, mUserHelper, true), mRegisterObserver);
    }

    public void showRegistrationProgressDialog() {
        showProgressDialog(R.string.dialog_progress_registering);
    }

    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onNext(RegistrationModel registrationModel) {
            // Clearing the id on both success and error stops a later recreation from re-running a
            // finished operation.
            mOperationId = -1;
            hideProgressDialog();
            Chest.RegistrationInfo.cacheUser(mUserHelper);
            PendingActivationActivity.launchActivity(ChangeEmailAddressActivity.this);
        }

        @Override
        public void onError(Throwable e) {
            mOperationId = -1;
            hideProgressDialog();
            showError(e);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user_model_extra", mUserHelper);
        outState.putLong(KEY_OPERATION_ID, mOperationId);
    }
}
