/*
 * Edit-profile screen built on RegistrationFragment's form, with the recipient id field hidden.
 * Saving checks the email, first name, last name and phone in that order and stops at the first
 * problem. It then copies the trimmed values into mUserHelper and runs UpdateRegistrationOperation
 * through a Processor under an operation id kept across recreation. mRegisterObserver either
 * finishes the activity with RESULT_OK or, when email confirmation is required, marks the email
 * unconfirmed and opens PendingActivationActivity. A scan result for request code 1 fills the
 * first name field.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.ui.fragments.registration.RegistrationFragment;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.StringUtils;

import rx.Observer;

/**
 * Fragment with the Edit User Profile form.
 */
@SuppressWarnings({"CanBeFinal", "unused"})
public class EditProfileFragment extends RegistrationFragment {

    private static final String REGISTER_OPERATION_ID_OUT_STATE
            = "register_operation_id_out_state";
    private static final int BARCODE_SCAN_REQUEST = 1;

    private long mRegisterOperationId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting with RESULT_CANCELED means leaving without a successful save reports a cancel.
        // Only the no-confirmation success path replaces it with RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);

        if (savedInstanceState != null) {
            // Without a saved state the id keeps the field default of -1.
            mRegisterOperationId = savedInstanceState.getLong(REGISTER_OPERATION_ID_OUT_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(REGISTER_OPERATION_ID_OUT_STATE, mRegisterOperationId);
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so the inherited recipient id field already exists
        // when it is hidden.
        mRecipientIdTransField.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. On RESULT_OK, the "RawResults" extra is read from a
        // non-null data intent and put into the first name field.
        switch (requestCode) {
            case BARCODE_SCAN_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("duh", data.getStringExtra("RawResults"));
                    mFirstNameTransField.setText(data.getStringExtra("RawResults"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setLabeledButton() {
        addLabeledButton(R.string.action_save);
    }

    @Override
    public void onLabeledButtonClicked() {
        boolean fieldsAreValid = areFieldsValid();
        if (fieldsAreValid) {
            showProgressDialog();
            // The setters chain on mUserHelper and change it in place, so these values stay in it
            // even if the update later fails.
            mUserHelper.setFirstName(mFirstNameTransField.getText().toString().trim())
                    .setLastName(mLastNameTransField.getText().toString().trim())
                    .setEmail(mEmailTransField.getText().toString().trim())
                    .setPhone(mPhoneTransField.getText().toString().trim());
            // A pending id, such as one restored after recreation, is reused. A new id comes from
            // Processor.getId() only when none is pending.
            if (mRegisterOperationId == -1L) {
                mRegisterOperationId = Processor.getId();
            }

            // A new Processor is created on each click, while the result always goes to the shared
            // mRegisterObserver.
            Processor<RegistrationModel> mProcessor = new Processor<>();
            mProcessor.performOperation(mRegisterOperationId, new UpdateRegistrationOperation(getActivity(),
                    mUserHelper), mRegisterObserver);
        }
    }

    @Override
    protected boolean areFieldsValid() {

        // The else chain reports only the first failing field. For example, if both the email and
        // the phone are empty, only the email error appears. The keyboard is hidden only when
        // every check passes.
        boolean isValid = true;

        String email = mEmailTransField.getText().toString().trim();
        if (StringUtils.isEmpty(email)) {
            showIsEmptyError(mEmailTransField);
            isValid = false;
        } else if (!StringUtils.isValidEmail(email)) {
            showCustomError(mEmailTransField, R.string.error_field_email_is_incorrect);
            isValid = false;
        } else {
            String firstName = mFirstNameTransField.getText().toString().trim();
            if (StringUtils.isEmpty(firstName)) {
                showIsEmptyError(mFirstNameTransField);
                isValid = false;
            } else {
                String lastName = mLastNameTransField.getText().toString().trim();
                if (StringUtils.isEmpty(lastName)) {
                    showIsEmptyError(mLastNameTransField);
                    isValid = false;
                } else {
                    String phone = mPhoneTransField.getText().toString().trim();
                    if (StringUtils.isEmpty(phone)) {
                        showIsEmptyError(mPhoneTransField);
                        isValid = false;
                    } else if (!StringUtils.isValidPhone(phone)) {
                        showCustomError(mPhoneTransField, R.string.error_field_phone_is_incorrect);
                        isValid = false;
                    }
                }
            }
        }

        if (isValid) KeyboardUtil.hideKeyboard(getActivity(), mRoot);

        return isValid;
    }

    @Override
    protected void showProgressDialog() {
        showProgressDialog(R.string.dialog_progress_saving);
    }

    // Overrides the hook to fill the four inherited fields from mUserHelper.
    @Override
    protected void bindDefaultValues() {
        mFirstNameTransField.setText(mUserHelper.getFirstName());
        mLastNameTransField.setText(mUserHelper.getLastName());
        mEmailTransField.setText(mUserHelper.getEmail());
        mPhoneTransField.setText(mUserHelper.getPhone());
    }

    private Observer<RegistrationModel> mRegisterObserver =
            new SimpleObserver<RegistrationModel>() {
                @Override
                public void onNext(RegistrationModel registrationModel) {

                    // The id is cleared before the detached-activity check, so the next save
                    // always gets a fresh id. A result that arrives while no activity is attached
                    // is dropped.
                    mRegisterOperationId = -1L;

                    if (getActivity() == null) {
                        return;
                    }

                    // On the confirmation path, the progress dialog is not hidden here, and
                    // PendingActivationActivity takes over instead of this activity finishing.
                    if (!registrationModel.isEmailConfirmationRequired()) {
                        hideProgressDialog();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        Chest.RegistrationInfo.setEmailConfirmed(false);
                        PendingActivationActivity.launchActivityFromProfile(getActivity());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // The id is cleared before the detached check, so a later tap on Save starts a
                    // new operation. The error and the hidden progress dialog are shown only while
                    // an activity is attached.
                    mRegisterOperationId = -1L;
                    if (getActivity() == null) {
                        return;
                    }

                    showError(throwable);
                    hideProgressDialog();
                }
            };
}
