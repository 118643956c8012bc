/*
 * Base fragment that lets the user edit a recipient's registration fields and then validate them
 * on the server. onCreate takes the user from the arguments, from the provider's stored user, or
 * from saved state. onViewCreated binds field configs from mRecipientHelper's registration fields.
 * startValidatingOperationAsync sends the recipient and user to
 * ProcessorHelper.validateRecipientInfo and keeps the operation id, which is saved and resumed
 * when it is above 1. On success, a clone of the user with the edited recipient put back in place
 * goes to the host activity's OnActionsListener. Along the way, the active recipient's Chest flag
 * is kept in step with the outcome.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationResponseModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.List;

import rx.Observer;

/**
 * Base fragment implementation for "Fill Recipient Info" feature.
 */

@SuppressWarnings("unused")
public class BaseFillRecipientInfoFragment extends BaseTransfloFieldsFragment {

    private static final String TAG = Log.getNormalizedTag(FillRecipientInfoFragment.class);
    private static final String KEY_USER_HELPER = "user_helper_key";
    private static final String KEY_OPERATION_ID = "operation_id_key";
    protected UserHelper mUserHelper;
    protected long mOperationId = -1;
    private OnActionsListener mListener;
    /**
     * This is the user stored in Chest, read again on every onCreate and never saved. It only
     * decides whether the active-recipient flag below is updated.
     */
    private UserHelper storedUser;

    /**
     * The Chest flag changes only when the stored user has at least one recipient and the edited
     * recipient's id equals the active recipient's id. Failure stores the error message under the
     * flag, and success deletes it.
     */
    private Observer<RecipientValidationResponseModel> mObserver =
            new SimpleObserver<RecipientValidationResponseModel>() {
                @Override
                public void onError(Throwable e) {
                    onValidationFailed(e);
                    if ((storedUser != null) && (storedUser.getRecipientsCount() > 0)) {
                        RecipientHelper activeRecipient =
                                Chest.getRecipientActived(getActivity());
                        if ((mRecipientHelper != null)
                                && (activeRecipient != null) && (mRecipientHelper.
                                getRecipientId().equals(activeRecipient.getRecipientId()))) {
                            Chest.putString(
                                    Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED,
                                    e.getMessage());
                        }
                    }
                }

                @Override
                public void onNext(RecipientValidationResponseModel response) {
                    // A response carrying a non-empty error string counts as a failure even though
                    // it arrives through onNext.
                    if (!StringUtils.isEmpty(response.getError())) {
                        onValidationFailed(response.getError());
                    } else {
                        onValidationSuccess();
                        if ((storedUser != null) && (storedUser.getRecipientsCount() > 0)) {
                            RecipientHelper activeRecipient =
                                    Chest.getRecipientActived(getActivity());
                            if ((mRecipientHelper != null)
                                    && (activeRecipient != null) && (mRecipientHelper
                                    .getRecipientId().equals(activeRecipient.getRecipientId()))) {
                                Chest.delete(
                                        Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED);
                            }
                        }
                    }
                }
            };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }

    protected void attachListener(Activity activity) {
        // The host activity must implement OnActionsListener, or the cast throws
        // ClassCastException when the fragment attaches.
        mListener = (OnActionsListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation, arguments must be set because containsKey is called on them. A user
        // passed in the arguments takes priority over the one ProviderHelper restores.
        if (savedInstanceState == null) {
            if (getArguments().containsKey("user_model_extra")) {
                mUserHelper = getArguments().getParcelable("user_model_extra");
            } else {
                mUserHelper = ProviderHelper.getInstance(getActivity()).restoreUser();
            }
        } else {
            mUserHelper =
                    savedInstanceState.getParcelable(KEY_USER_HELPER);
        }
        storedUser = Chest.getUserHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);
        }

        // When mRecipientHelper is null, no fields are bound and no pending validation is resumed.
        if (mRecipientHelper != null) {
            List<FieldHelper> fields = mRecipientHelper.getRegistrationFields();
            bindFieldConfigs(fields);
            bindDefaultValues();
            // -1 means no validation is pending, and only ids above 1 are handed back to
            // validateRecipientInfo with the new observer.
            if (mOperationId > 1) {
                ProcessorHelper.getInstance()
                        .validateRecipientInfo(mRecipientHelper, mUserHelper, mOperationId,
                                mObserver);
            }
        }
    }

    /**
     * Empty hook that subclasses override to prefill values after the field configs have been
     * bound.
     */
    protected void bindDefaultValues() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.title_activity_registration_fields);
        addActionButton();
    }

    protected void addActionButton() {
        addLabeledButton(R.string.action_save);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_OPERATION_ID, mOperationId);
        outState.putParcelable(KEY_USER_HELPER, mUserHelper);
    }

    @Override
    protected int getViewsCount() {
        // The count must match the registration fields bound in onViewCreated, and
        // mRecipientHelper must be non-null here.
        return mRecipientHelper.getRegistrationFields().size();
    }

    @Override
    protected boolean startValidatingOperationAsync() {
        // Read every field before validation
        for (TransField field : mTransFieldsList) {
            //noinspection ResultOfMethodCallIgnored
            field.getFieldValue();
        }

        // Always returns true once the request is started, and the observer ends the progress
        // dialog.
        mOperationId = ProcessorHelper.getInstance()
                .validateRecipientInfo(mRecipientHelper, mUserHelper, mObserver);
        return true;
    }

    @Override
    protected void onValidationSuccess() {
        mOperationId = -1;
        hideProgressDialog();
        // The clone leaves mUserHelper untouched. For example, if the recipients are [A, B, C] and
        // B is being edited, the position is 1 and B replaces the entry at index 1. If there is no
        // match, the case is only logged to Crashlytics and the listener is never called.
        UserHelper newUser = mUserHelper.clone();
        int position = foundRecipientPosition(newUser);
        if (position < 0) {
            Crashlytics.log("Cannot update recipient fields for " + mRecipientHelper.getRecipientId());
        } else {
            newUser.setRecipient(mRecipientHelper, position);
            mListener.onActions(newUser, mRecipientHelper);
        }
    }

    /**
     * This is a linear scan by recipient id, and the first match wins. It returns -1 for an empty
     * list or when no id matches.
     */
    private int foundRecipientPosition(UserHelper newUser) {
        int i = 0;
        for (RecipientHelper recipient : newUser.getRecipients()) {
            if (recipient.getRecipientId().equals(mRecipientHelper.getRecipientId())) {
                return i;
            }
            i++;
        }

        i = -1;

        return i;
    }


    /**
     * Handles exceptions, while the String overload below handles an error returned in a normal
     * response. Both clear the pending id and hide the progress dialog.
     */
    @Override
    protected void onValidationFailed(Throwable th) {
        mOperationId = -1;
        hideProgressDialog();
        showError(th);
    }


    protected void onValidationFailed(String message) {
        mOperationId = -1;
        hideProgressDialog();
        showError(message);
    }

    public interface OnActionsListener {
        void onActions(UserHelper userHelper, RecipientHelper recipientHelper);
    }
}
