/*
 * Collects a recipient ID plus email, first name, last name and phone for registration, reusing
 * AddNewRecipientFragment's recipient ID field and lookup flow. onCreateView finds the fields.
 * onViewCreated gives them required-field configs and then either restored text or default values.
 * onSaveInstanceState keeps the four personal fields for the next creation. On submit,
 * areFieldsValid checks the parent's fields and then these in a fixed order. Only if all pass is
 * the email saved to Chest and a recipient lookup started through ProcessorHelper; the result
 * arrives in GetFirstRecipientInfoObserver, which marks the recipient as default and opens a
 * RecipientConfirmationDialog carrying user and recipient models.
 */
package com.vellaria.transflonowplus.ui.fragments.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.ui.fragments.profile.AddNewRecipientFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import rx.Observer;

/**
 * A fragment that is used to obtain registration information from user.
 */
public class RegistrationFragment extends AddNewRecipientFragment {
    private static final String TAG = Log.getNormalizedTag(RegistrationFragment.class);

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated to restore the
     * four personal fields.
     */
    private static final String OUT_STATE_EMAIL_FIELD = "out_state_email_field";
    private static final String OUT_STATE_FIRST_NAME_FIELD = "out_state_first_name_field";
    private static final String OUT_STATE_LAST_NAME_FIELD = "out_state_last_name_field";
    private static final String OUT_STATE_PHONE_FIELD = "out_state_phone_field";

    protected TransField mEmailTransField;
    protected TransField mFirstNameTransField;
    protected TransField mLastNameTransField;
    protected TransField mPhoneTransField;
    /**
     * Kept so that validation can hide the keyboard using the root view.
     */
    protected View mRoot;
    /**
     * The recipient lookup, also when resumed after recreation, reports to this observer. It is
     * set on the parent's field so that both use it; subclasses can replace it.
     */
    {
        mGetRecipientInfoObserver = new GetFirstRecipientInfoObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses may supply another layout through getRootView, but it must still contain all
        // five field ids looked up below.
        mRoot = getRootView(inflater, container);
        assert mRoot != null;
        mRecipientIdTransField = (TransField) mRoot.findViewById(R.id.et_recipient_id);
        mRecipientIdTransField.setUpperCaseCharacters();
        mEmailTransField = (TransField) mRoot.findViewById(R.id.et_registration_info_email);
        mFirstNameTransField = (TransField) mRoot.findViewById(R.id.et_registration_info_first_name);
        mLastNameTransField = (TransField) mRoot.findViewById(R.id.et_registration_info_last_name);
        mPhoneTransField = (TransField) mRoot.findViewById(R.id.et_registration_info_phone);
        // The editor action on the phone field, the last one, runs the parent's
        // validate-and-continue listener, so submitting from the keyboard follows the same path as
        // the button.
        mPhoneTransField.setOnEditorActionListener(mValidateAndContinueActionListener);
        // Matches the Phone data type that bindModelToFields later puts in this field's config.
        mPhoneTransField.setFieldDataType("Phone");
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored text replaces the defaults. Default values are applied only on a fresh start,
        // when there is no saved state; field configs are applied in both cases.
        if (savedInstanceState != null) {
            bindModelToFields();
            mEmailTransField.setText(savedInstanceState.getString(OUT_STATE_EMAIL_FIELD));
            mFirstNameTransField.setText(savedInstanceState.getString(OUT_STATE_FIRST_NAME_FIELD));
            mLastNameTransField.setText(savedInstanceState.getString(OUT_STATE_LAST_NAME_FIELD));
            mPhoneTransField.setText(savedInstanceState.getString(OUT_STATE_PHONE_FIELD));
        } else {
            bindModelToFields();
            bindDefaultValues();
        }
        // The keyboard opens on the recipient ID field on both fresh and restored starts.
        KeyboardUtil.showKeyboard(getActivity(), mRecipientIdTransField);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text is stored untrimmed, exactly as typed; trimming happens only at validation and when
        // building the user model.
        outState.putString(OUT_STATE_EMAIL_FIELD, mEmailTransField.getText().toString());
        outState.putString(OUT_STATE_FIRST_NAME_FIELD, mFirstNameTransField.getText().toString());
        outState.putString(OUT_STATE_LAST_NAME_FIELD, mLastNameTransField.getText().toString());
        outState.putString(OUT_STATE_PHONE_FIELD, mPhoneTransField.getText().toString());
    }

    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_registration_info, container, false);
    }

    /**
     * Fills fields only on a fresh start. Subclasses can override this to change the starting
     * text.
     */
    protected void bindDefaultValues() {
        // Debug builds get fixed sample text for the recipient ID, names and phone; the email is
        // not part of this block.
        if(isDebugBuild()) {
            // Default values for debug builds
            mRecipientIdTransField.setText("TFLO01F1");
            mFirstNameTransField.setText("TransFlo");
            mLastNameTransField.setText("Test");
            mPhoneTransField.setText("322223323");
        }

        String predefinedEmail = getPredefinedEmail();
        // A null or empty account name leaves the email field untouched. Otherwise setSelection
        // with the text length on both ends places the cursor after the prefilled address.
        if (!StringUtils.isEmpty(predefinedEmail)) {
            mEmailTransField.setText(predefinedEmail);
            mEmailTransField.setSelection(predefinedEmail.length(), predefinedEmail.length());
        }
    }

    /**
     * Gives each field a required FieldHelper config built from a FieldModel. showIsEmptyError
     * later reads the field name back from this config for its message. Data types are Alpha
     * except for the phone field.
     */
    private void bindModelToFields() {
        FieldModel recipientModel = new FieldModel();
        recipientModel.setRequired(true);
        recipientModel.setName(getString(R.string.hint_registration_info_recipient_id));
        recipientModel.setDataType("Alpha");
        FieldHelper recipientId = new FieldHelper(recipientModel);
        mRecipientIdTransField.setFieldConfig(recipientId);
        // When external integration data is present, its recipient ID is placed in the field;
        // because this method also runs on restore, that happens in both cases.
        if(ExternalIntegrationHelper.hasData()) {
            mRecipientIdTransField.setText(ExternalIntegrationHelper.getRecipientId());
        }

        FieldModel emailModel = new FieldModel();
        emailModel.setRequired(true);
        emailModel.setName(getString(R.string.hint_registration_info_email));
        emailModel.setDataType("Alpha");
        FieldHelper email = new FieldHelper(emailModel);
        mEmailTransField.setFieldConfig(email);

        FieldModel firstNameModel = new FieldModel();
        firstNameModel.setRequired(true);
        firstNameModel.setName(getString(R.string.hint_registration_info_first_name));
        firstNameModel.setDataType("Alpha");
        FieldHelper firstName = new FieldHelper(firstNameModel);
        mFirstNameTransField.setFieldConfig(firstName);

        FieldModel lastNameModel = new FieldModel();
        lastNameModel.setRequired(true);
        lastNameModel.setName(getString(R.string.hint_registration_info_last_name));
        lastNameModel.setDataType("Alpha");
        FieldHelper lastName = new FieldHelper(lastNameModel);
        mLastNameTransField.setFieldConfig(lastName);

        FieldModel phoneModel = new FieldModel();
        phoneModel.setRequired(true);
        phoneModel.setName(getString(R.string.hint_registration_info_phone));
        phoneModel.setDataType("Phone");
        FieldHelper phoneName = new FieldHelper(phoneModel);
        mPhoneTransField.setFieldConfig(phoneName);
    }

    /**
     * Returns the name of the first "com.google" account, or null when there is no such account or
     * AccountManager.get returned null.
     */
    private String getPredefinedEmail() {
        String result = null;
        AccountManager accountManager = AccountManager.get(getBaseActivity());
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if (accounts.length > 0) {
                result = accounts[0].name;
            }
        }
        return result;
    }

    @Override
    protected void validateAndContinue() {
        // When validation fails, nothing happens here; the error toast and focus were already
        // handled inside areFieldsValid.
        if(areFieldsValid()) {
            // Save email in chest
            Chest.putString(Chest.RegistrationInfo.EMAIL, mEmailTransField.getText().toString().trim());

            // The dialog stays up until GetFirstRecipientInfoObserver.onNext hides it.
            showProgressDialog();

            String recipientId = mRecipientIdTransField.getText().toString().trim();
            // The returned operation id is held in mOperationId until the observer resets it to -1
            // when the result arrives.
            mOperationId = ProcessorHelper.getInstance().getRecipientInfo(
                    recipientId,
                    mGetRecipientInfoObserver);
        }
    }

    @Override
    protected boolean areFieldsValid() {
        // The parent's result is kept. If the parent check fails but every field here passes, the
        // method still returns false, even though the keyboard has been hidden.
        boolean fieldsAreValid = super.areFieldsValid();

        String email = mEmailTransField.getText().toString().trim();

        // The checks are chained, so only the first failing field among email, first name, last
        // name and phone gets focus and a toast. For example, if both email and phone are blank,
        // only the email is flagged.
        if (StringUtils.isEmpty(email)) {
            showIsEmptyError(mEmailTransField);
            fieldsAreValid = false;
        } else if (!StringUtils.isValidEmail(email)) {
            showCustomError(mEmailTransField, R.string.error_field_email_is_incorrect);
            fieldsAreValid = false;
        } else {
            String firstName = mFirstNameTransField.getText().toString().trim();
            if (StringUtils.isEmpty(firstName)) {
                showIsEmptyError(mFirstNameTransField);
                fieldsAreValid = false;
            } else {
                String lastName = mLastNameTransField.getText().toString().trim();
                if (StringUtils.isEmpty(lastName)) {
                    showIsEmptyError(mLastNameTransField);
                    fieldsAreValid = false;
                } else {
                    String phone = mPhoneTransField.getText().toString().trim();
                    if (StringUtils.isEmpty(phone)) {
                        showIsEmptyError(mPhoneTransField);
                        fieldsAreValid = false;
                    } else if (!StringUtils.isValidPhone(phone)) {
                        showCustomError(mPhoneTransField, R.string.error_field_phone_is_incorrect);
                        fieldsAreValid = false;
                    } else {
                        // The keyboard is hidden only when all four fields here pass.
                        KeyboardUtil.hideKeyboard(getActivity(), mRoot);
                    }
                }
            }
        }

        return fieldsAreValid;
    }

    protected void showIsEmptyError(TransField field) {
        KeyboardUtil.showKeyboard(getActivity(), field);
        field.requestFocus();
        // The message is the configured field name followed by " field " and the shared
        // empty-field error text.
        showToast(field.getFieldConfig().getFieldName()
                + " field " + getString(R.string.error_field_cant_be_empty));
    }

    protected void showCustomError(TransField field, int errorResId) {
        KeyboardUtil.showKeyboard(getActivity(), field);
        field.requestFocus();
        showToast(getString(errorResId));
    }

    /**
     * Only onNext is overridden; all other callbacks keep the behavior of
     * GetRecipientInfoObserver.
     */
    private class GetFirstRecipientInfoObserver extends GetRecipientInfoObserver {
        @Override
        public void onNext(RecipientHelper recipientHelper) {
            // Setting -1 marks that no lookup is pending any more.
            mOperationId = -1;
            Log.d(TAG, "recipient received: " + recipientHelper.getRecipientId());
            hideProgressDialog();

            // Make first recipient as default
            recipientHelper.setDefault(true);

            // Prepare recipient and user models
            UserHelper user = new UserHelper();
            // The user is built from the current trimmed field text, which is the same text that
            // passed validation.
            user
                    .setFirstName(mFirstNameTransField.getText().toString().trim())
                    .setLastName(mLastNameTransField.getText().toString().trim())
                    .setEmail(mEmailTransField.getText().toString().trim())
                    .setPhone(mPhoneTransField.getText().toString().trim());

            Bundle args = new Bundle();
            // The dialog receives the clone() results rather than the helper objects used in this
            // method.
            args.putParcelable("user_model_extra", user.clone());
            args.putParcelable("recipient_model_extra", recipientHelper.clone());

            // show confirmation dialog for recipient & user info
            RecipientConfirmationDialog recipientConfirmationDialog = new RecipientConfirmationDialog();
            recipientConfirmationDialog.setArguments(args);
            // The dialog is shown under the tag "confirmation_dialog" in this fragment's
            // FragmentManager.
            recipientConfirmationDialog.show(getFragmentManager(), "confirmation_dialog");
        }
    }
}
