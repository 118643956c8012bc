/*
 * Lets the user fill in and send a form message to one recipient. onCreate takes its inputs from
 * saved state or the launching intent and loads the recipient's form definitions. initFormSelector
 * picks a form from a preselected status, a restored position or a picker dialog. setStatus then
 * places a web or fields form fragment, which reports the built message back through
 * FormMessageListener. The message is sent through a Processor behind a progress dialog. On
 * success the activity finishes with RESULT_OK and carries the sent message.
 */
package com.vellaria.transflonowplus.ui.activities.message.form;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.messages.SendMessageToRecipientOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.messages.form.BaseFormFragment;
import com.vellaria.transflonowplus.ui.fragments.messages.form.FieldsFormFragment;
import com.vellaria.transflonowplus.ui.fragments.messages.form.WebFormFragment;
import com.vellaria.transflonowplus.util.DialogHelper;
import com.vellaria.transflonowplus.util.messages.CreateMessageExtras;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class CreateFormMessageActivity extends BaseActivity
        implements FormMessageListener {

    public static final String RECIPIENT_ID_OUT_STATE = "recipient_id_out_state";

    private static final String KEY_POST_KIND_POSITION = "key_post_kind";

    private static final String PRE_SELECTED_STATUS_OUT_STATE = "pre_selected_status_out_state";

    private static final String PRE_INT_STOP_OUT_STATE = "pre_int_stop_out_state";

    private static final String PRE_INT_LEG_OUT_STATE = "pre_int_leg_out_state";

    private static final String KEY_LOAD = "key_load_number";

    private static final String WORKFLOW_OPERATION_OUT_STATE = "workflow_operation_out_state";

    private static final String TAG_WEB_FORM_FRAGMENT = WebFormFragment.class.getName();

    private static final String TAG_FIELDS_FORM_FRAGMENT = FieldsFormFragment.class.getName();

    /**
     * Starts empty and stays empty for an unknown recipient. It becomes null if getFormDefinitions
     * returns null, and then no selector is set up.
     */
    private List<FormMessageHelper> mStatuses = new ArrayList<>();

    private Processor<RecipientMessageModel> mStatusProcessor;

    private FormMessageHelper mStatusHelper;

    private TextView mSelectedStatus;

    /**
     * Index into mStatuses of the chosen form, or -1 while none is chosen. It is saved so that
     * recreation reopens the same form.
     */
    private int mCurrentKindPosition = -1;

    private String mRecipientId;

    private LoadShortModel mLoad;

    /**
     * Set only for single-item workflow sends, from that item's isShowScanMenu, and later copied
     * into the result intent.
     */
    private boolean mPostScanOperation;

    private LoadWorkflowStep mOperation;

    private String mIntegrationStopId;

    private String mIntegrationLegId;

    /**
     * Status text that, when it matches a definition, selects that form automatically and locks
     * the selector.
     */
    private String mPreSelectedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_form_message_layout);
        // On recreation every input comes from the bundle written in onSaveInstanceState. Intent
        // extras are read only on a fresh start.
        if(savedInstanceState != null) {
            mCurrentKindPosition = savedInstanceState.getInt(KEY_POST_KIND_POSITION);
            mLoad = savedInstanceState.getParcelable(KEY_LOAD);
            mRecipientId = savedInstanceState.getString(RECIPIENT_ID_OUT_STATE);
            mPreSelectedStatus = savedInstanceState.getString(PRE_SELECTED_STATUS_OUT_STATE);
            mIntegrationStopId = savedInstanceState.getString(PRE_INT_STOP_OUT_STATE);
            mIntegrationLegId = savedInstanceState.getString(PRE_INT_LEG_OUT_STATE);
            mOperation = savedInstanceState.getParcelable(WORKFLOW_OPERATION_OUT_STATE);
        }
        else {
            mCurrentKindPosition = -1;
            mLoad = getIntent().getParcelableExtra("load_extra");
            mRecipientId = getIntent().getStringExtra("recipient_id_extra");
            mPreSelectedStatus =
                    getIntent().getStringExtra("SELECTED_STATUS_MESSAGE_EXTRA");
            mIntegrationStopId = getIntent().getStringExtra("INTEGRATION_STOP_ID");
            mIntegrationLegId = getIntent().getStringExtra("INTEGRATION_LEG_ID");
            mOperation = getIntent().getParcelableExtra("workflow_operation_extra");
        }
        mStatusProcessor = new Processor<>();
        // An unknown recipient id leaves mStatuses as the empty list, so initFormSelector hides
        // the selector.
        RecipientHelper recipientHelper = Chest.getUserHelper(this).getRecipient(mRecipientId);
        if (recipientHelper != null) {
            mStatuses = recipientHelper.getFormDefinitions();
        }
        if(mStatuses != null) {
            initFormSelector();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POST_KIND_POSITION, mCurrentKindPosition);
        outState.putParcelable(KEY_LOAD, mLoad);
        outState.putString(RECIPIENT_ID_OUT_STATE, mRecipientId);
        outState.putString(PRE_SELECTED_STATUS_OUT_STATE, mPreSelectedStatus);
        outState.putString(PRE_INT_LEG_OUT_STATE, mIntegrationLegId);
        outState.putString(PRE_INT_STOP_OUT_STATE, mIntegrationStopId);
        outState.putParcelable(WORKFLOW_OPERATION_OUT_STATE, mOperation);
    }

    @Override
    public void onRecipientFormMessageCreated(RecipientOutgoingMessageModel message) {
        // Only a workflow step with exactly one item produces a workflow message. With zero or
        // several items the message is sent as a plain form message.
        if(mOperation != null && mOperation.getItems().size() == 1) {
            mPostScanOperation = mOperation.getItems().get(0).isShowScanMenu();
            message.setIsWorkflowMessage(true);
            sendWorkFlowFormMessage(message, mOperation);
        }
        else {
            message.setIsWorkflowMessage(false);
            sendFormMessage(message);
        }
    }

    @Override
    public void onRecipientFormMessageError() {

    }

    private void initFormSelector() {
        View formClickableArea = findViewById(R.id.v_create_post_kind_clickable);
        mSelectedStatus = (TextView) findViewById(R.id.tv_load_message_status);
        if(mStatuses != null && mStatuses.size() != 0) {
            // i becomes the index of the matching definition, because it is incremented only after
            // a mismatch. For example, with statuses A, B, C and preselected B, the loop breaks at
            // i = 1. With no match i ends at the list size but goes unused, since mStatusHelper
            // stays null.
            int i = 0;
            if(!TextUtils.isEmpty(mPreSelectedStatus)) {
                for (FormMessageHelper statusHelper : mStatuses) {
                    if (statusHelper.getStatus().equals(mPreSelectedStatus)) {
                        mStatusHelper = statusHelper;
                        // A preselected form cannot be changed: the area stays disabled even
                        // though it receives a click listener below.
                        formClickableArea.setEnabled(false);
                        break;
                    }
                    i++;
                }
            }
            formClickableArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createMessageKindsDialog();
                }
            });
            // Order of choice: the preselected status first, then a position restored from saved
            // state. Otherwise the picker opens at once.
            if (mStatusHelper != null) {
                setStatus(i);
            } else if(mCurrentKindPosition >= 0) {
                setStatus(mCurrentKindPosition);
            } else {
                createMessageKindsDialog();
            }
        }
        else {
            // With no forms there is nothing to choose, so the selector is hidden and no form
            // fragment is placed.
            formClickableArea.setVisibility(View.GONE);
        }
    }

    private void sendWorkFlowFormMessage (RecipientOutgoingMessageModel message,
        LoadWorkflowStep operation) {
        // The message is tagged with the step's stop, leg and key, and its end flag is set to
        // false before the ordinary send path runs.
        message.setStopId(operation.getStopId());
        message.setLegId(operation.getLegId());
        message.setWorkflowStep(operation.getWorkflowStepKey());
        message.setEndWorkflow(false);
        sendFormMessage(message);
    }


    private void sendFormMessage(RecipientOutgoingMessageModel message) {
        // Without a load the message goes out with no load id or number.
        if(mLoad != null) {
            message.setLoadId(mLoad.getId());
            message.setLoadNumber(mLoad.getLoadNumber());
        }
        // The dialog stays up until the observer's onNext or onError hides it.
        showProgressDialog(R.string.dialog_progress_sending);
        mStatusProcessor.performOperation(Processor.getId(),
                new SendMessageToRecipientOperation(this, message), mCreateStatusMessageObserver);
    }

    private void createMessageKindsDialog() {
        Dialog dialog = DialogHelper.createPostKindsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setStatus(which);
            }
        }, mStatuses, mCurrentKindPosition);
        dialog.show();
    }

    private void setStatus(int kindPosition) {
        // The dialog's which value indexes mStatuses directly. An empty list leaves the current
        // choice unchanged.
        if(!mStatuses.isEmpty()) {
            mStatusHelper = mStatuses.get(kindPosition);
            mCurrentKindPosition = kindPosition;
            mSelectedStatus.setText(mStatusHelper.getStatus());
            initFragment();
        }
    }

    private void initFragment() {
        String fragmentTag;
        // type 1 is a web form, everything else is a fields form
        switch(mStatusHelper.getType()) {
            case 1:
                fragmentTag = TAG_WEB_FORM_FRAGMENT;
                break;
            default:
                fragmentTag = TAG_FIELDS_FORM_FRAGMENT;
        }
        // The intent's extras are extended with the chosen definition and the integration stop and
        // leg ids, so the form fragment also receives the original extras, such as the recipient
        // id.
        Bundle args = getIntent().getExtras();
        args.putParcelable("form_definition_extra", mStatusHelper);
        args.putString("integration_stop_id", mIntegrationStopId);
        args.putString("integration_leg_id", mIntegrationLegId);
        Fragment fragment = placeProperFragment(fragmentTag, args, false);
        // A fragment that is already resumed also has the new arguments pushed to it through
        // updateFormArguments.
        if(fragment.isResumed()) {
            ((BaseFormFragment) fragment).updateFormArguments(args);
        }
    }

    /**
     * Receives the outcome of SendMessageToRecipientOperation. Both paths close the progress
     * dialog opened in sendFormMessage.
     */
    private Observer<RecipientMessageModel> mCreateStatusMessageObserver =
            new SimpleObserver<RecipientMessageModel>() {

                @Override
                public void onError(Throwable throwable) {
                    hideProgressDialog();
                    showError(throwable);
                }

                @Override
                public void onNext(RecipientMessageModel messageSent) {
                    hideProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra(CreateMessageExtras.CREATED_MESSAGE_EXTRA, messageSent);
                    // Added only for single-item workflow steps whose item has isShowScanMenu set.
                    if (mPostScanOperation) {
                        intent.putExtra("post_scan_operation", true);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
}
