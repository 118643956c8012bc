/*
 * Shared base for form-message fragments: it restores the load, form definition, recipient and
 * integration stop and leg ids from saved state when there is any, and from the fragment arguments
 * otherwise, then inflates the subclass layout and lets the subclass build its form once the view
 * exists. The recipient is never parcelled; only its id is saved, and the model is looked up again
 * through the user helper. A labeled-button click asks the subclass for a message and passes it to
 * the host's listener, or reports an error when the subclass returns null.
 */
package com.vellaria.transflonowplus.ui.fragments.messages.form;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.ui.activities.message.form.FormMessageListener;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;

public abstract class BaseFormFragment extends BaseFragment {

    /**
     * These three keys are used only for saved state; the public integration keys below are read
     * from both the arguments and the saved state, under the same names.
     */
    private static final String KEY_LOAD = "key_fragment_load";
    private static final String KEY_FORM_DEFINITION = "key_form_definition";
    private static final String KEY_RECIPIENT_ID = "key_recipient_id";
    private static final String TAG = "BaseFormFragment";
    public static final String FORM_DEFINITION_EXTRA = "form_definition_extra";
    public static final String INTEGRATION_STOP_ID = "integration_stop_id";
    public static final String INTEGRATION_LEG_ID = "integration_leg_id";

    /**
     * Root view inflated in onCreateView; subclasses find their own views inside it after calling
     * super.
     */
    protected View mRoot;
    protected LoadShortModel mLoad;
    protected RecipientHelper mRecipient;
    /**
     * Form definition; when it is null, onViewCreated neither registers the action listener nor
     * builds the form.
     */
    protected FormMessageHelper mFormHelper;
    protected TextView mEmptyLabel;
    /**
     * The integration ids fall back to the empty string, not null, when either bundle lacks them.
     */
    protected String mIntegrationStopId;
    protected String mIntegrationLegId;
    // this will be null if activity does not implements this interface in case of using fragment
    // from other activity
    private FormMessageListener mFormListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // don't force interface implementation here, if fragment used other activity with other
        // listener... in this case just don't call to listener in buildAndSendMessage
        if (context instanceof FormMessageListener) {
            mFormListener = (FormMessageListener) context;
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over arguments, so a recreated fragment keeps the values it held rather
        // than the ones it was first created with; on first creation the arguments must not be
        // null.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mLoad = savedInstanceState.getParcelable(KEY_LOAD);
            mFormHelper = savedInstanceState.getParcelable(KEY_FORM_DEFINITION);
            String recipientId = savedInstanceState.getString(KEY_RECIPIENT_ID);
            // Only the recipient id survives recreation, so the recipient model is fetched again
            // on each restore.
            mRecipient = Chest.getUserHelper(getActivity()).getRecipient(recipientId);
            mIntegrationStopId = savedInstanceState.getString(INTEGRATION_STOP_ID, "");
            mIntegrationLegId = savedInstanceState.getString(INTEGRATION_LEG_ID, "");
        } else {
            Bundle extras = getArguments();
            initFromArguments(extras);
        }
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(getLayoutResource(), container, false);
        mEmptyLabel = (TextView) mRoot.findViewById(R.id.tv_no_fields_label);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mFormHelper != null) {
            initActionListener();
            initForm();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same values that onCreate restores, with the recipient stored only by its id.
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_LOAD, mLoad);
        outState.putString(KEY_RECIPIENT_ID, mRecipient.getRecipientId());
        outState.putParcelable(KEY_FORM_DEFINITION, mFormHelper);
        outState.putString(INTEGRATION_STOP_ID, mIntegrationStopId);
        outState.putString(INTEGRATION_LEG_ID, mIntegrationLegId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops a detached fragment from calling into its former activity;
        // the action listener registered in onViewCreated is removed as well.
        mFormListener = null;
        removeActionListener();
    }

    @Override
    public void onLabeledButtonClicked() {
        super.onLabeledButtonClicked();
        buildAndSendMessage();
    }

    @LayoutRes
    public abstract int getLayoutResource();

    public abstract void initForm();

    public abstract RecipientOutgoingMessageModel createFormMessage();

    /**
     * Lets the host push new arguments into a live fragment: every field is re-read from the
     * bundle and the form is rebuilt at once, so the subclass must be able to build its form when
     * this is called.
     */
    public void updateFormArguments(Bundle extras) {
        initFromArguments(extras);
        initForm();
    }

    protected void buildAndSendMessage() {
        Log.d(TAG, "buildAndSendMessage() called");
        // With no listener attached nothing is built at all, so createFormMessage and any
        // validation in it are skipped.
        if (mFormListener != null) {
            RecipientOutgoingMessageModel message = createFormMessage();
            if (message != null) {
                mFormListener.onRecipientFormMessageCreated(message);
            } else {
                // A null message from the subclass means the form could not produce one, and the
                // host hears an error instead of a message.
                mFormListener.onRecipientFormMessageError();
            }
        }
    }

    /**
     * A missing load or form definition reads as null here, while missing integration ids become
     * empty strings.
     */
    private void initFromArguments(@NonNull Bundle extras) {
        mLoad = extras.getParcelable("load_extra");
        String recipientId = extras.getString("recipient_id_extra");
        mFormHelper = extras.getParcelable(FORM_DEFINITION_EXTRA);
        mIntegrationStopId = extras.getString(INTEGRATION_STOP_ID, "");
        mIntegrationLegId = extras.getString(INTEGRATION_LEG_ID, "");
        // always load from cache because recipient model from cache may have additional fields that
        // could help fill form fields
        mRecipient = Chest.getUserHelper(getActivity()).getRecipient(recipientId);
    }

}
