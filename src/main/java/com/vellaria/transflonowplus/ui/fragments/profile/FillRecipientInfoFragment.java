/*
 * Drives the recipient details form that adds a recipient, on top of a base fill form whose state
 * (mUserHelper, mRecipientHelper, mTransFieldsList, mOperationId) it reads and resets. onCreate
 * restores the profile flag, onViewCreated binds the recipient's registration fields, and
 * bindDefaultValues prefills them from a stored broker recipient. After validation succeeds, a
 * next-actions dialog appears, and the chosen item goes to the host activity through
 * OnActionsListener together with a user copy that includes the new recipient.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

public class FillRecipientInfoFragment extends BaseFillRecipientInfoFragment {
    private static final String TAG = Log.getNormalizedTag(FillRecipientInfoFragment.class);

    /**
     * Keys for saved instance state; the profile flag is read from arguments under a different
     * key, "flag_from_profile", on first creation.
     */
    private static final String KEY_OPERATION_ID = "operation_id_key";
    private static final String KEY_FROM_PROFILE = "from_profile_key";

    private OnActionsListener mListener;
    private boolean mFlagFromProfile;

    /**
     * The recipient is added to a clone rather than to mUserHelper itself, and which, the index of
     * the tapped dialog item, is passed on unchanged as the action.
     */
    protected DialogInterface.OnClickListener mOnActionsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            UserHelper userHelper = mUserHelper.clone();
            userHelper.addRecipient(mRecipientHelper);
            if (mListener != null) {
                mListener.onActions(which, userHelper, mFlagFromProfile);
            }
        }
    };

    /**
     * Implemented by the host activity, which receives the chosen action, the updated user copy
     * and the profile flag.
     */
    public interface OnActionsListener {
        int ADD_ANOTHER_RECIPIENT = 0;
        int SUBMIT_CHANGES = 1;

        void onActions(int action, UserHelper user, boolean fromProfile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so the flag comes from the arguments; after
        // recreation it comes from the saved state.
        if (savedInstanceState == null) {
            mFlagFromProfile = getArguments().getBoolean("flag_from_profile", false);
        } else {
            mFlagFromProfile = savedInstanceState.getBoolean(KEY_FROM_PROFILE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // -1L when nothing was saved, the same value the validation callbacks set once an
            // operation ends.
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1L);
        }

        // With no recipient, no fields are bound.
        if (mRecipientHelper != null) {
            List<FieldHelper> fields = mRecipientHelper.getRegistrationFields();
            bindFieldConfigs(fields);
        }
    }

    @Override
    protected void bindDefaultValues() {
        ProviderHelper providerHelper = ProviderHelper.getInstance(getActivity());
        UserHelper userHelper = providerHelper.restoreUser();
        // Prefilling runs only when a stored user exists and the recipient being filled is a
        // broker.
        if (userHelper != null && null != mRecipientHelper &&
                mRecipientHelper.getRecipientType().equals("Broker")) {

            final List<RecipientHelper> recipients = userHelper.getRecipients();
            if (recipients != null && recipients.size() > 0) {
                for (RecipientHelper recipient : recipients) {
                    // Only the first stored broker is used; the break stops the search after its
                    // values are copied.
                    if (recipient.getRecipientType().equals("Broker")) {
                        for (int i = 0; i < mTransFieldsList.size(); i++) {
                            TransField transField = mTransFieldsList.get(i);
                            if (transField != null) {
                                String fieldId = transField.getFieldConfig().getFieldId();
                                // Fields whose id the stored recipient lacks keep their current
                                // text; fields whose intention is "Date" get the stored value
                                // passed through DateFormatter.formatDeliveryDate.
                                if (recipient.getRegistrationField(fieldId) != null) {
                                    if (transField.getFieldConfig().getIntention().equals("Date")) {
                                        transField.setText(
                                                DateFormatter.formatDeliveryDate(
                                                        recipient.getRegistrationField(fieldId).getFieldValue()));
                                    } else {
                                        transField.setText(recipient.getRegistrationField(fieldId).getFieldValue());
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void attachListener(Activity activity) {
        // Throws ClassCastException if the activity does not implement OnActionsListener.
        mListener = (OnActionsListener) activity;
    }

    @Override
    protected void addActionButton() {
        addLabeledButton(R.string.action_next);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FROM_PROFILE, mFlagFromProfile);
    }

    @Override
    protected void onValidationSuccess() {
        // Clearing the id marks that no validation is pending any more.
        mOperationId = -1L;

        hideProgressDialog();
        // The dialog is skipped when the fragment is not visible.
        if (isVisible()) {
            showNextActionDialog();
        }
    }

    @Override
    protected void onValidationFailed(Throwable throwable) {
        mOperationId = -1L;

        hideProgressDialog();
        showError(throwable);
    }

    /**
     * Cancelable is off and outside touches are ignored, so the dialog closes only when the user
     * picks an item.
     */
    protected void showNextActionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_next_actions)
                .setItems(R.array.dialog_labels_next_actions, mOnActionsListener)
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
