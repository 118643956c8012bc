package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.recipients.GetAndSyncRecipientInfoOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.DeleteRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.profile.EditRecipientFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.RecipientInfoActivity;
import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.recipient.EditRecipientDelegatingAdapter;
import com.vellaria.transflonowplus.ui.adapters.recipient.TransFieldDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.recipient.TransFieldSetDefaultDelegateAdapter;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * <p/>
 * Fragment used for displaying data of certain recipient.
 * It allows to modify recipient data by a certain requirements and
 * delete the recipient.
 */
public class RecipientInfoFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * TAG for {@link com.vellaria.transflonowplus.util.Log}.
     */
    private static final String TAG = Log.getNormalizedTag(RecipientInfoFragment.class);

    /**
     * Key for storing {@link RecipientInfoFragment#mRecipientHelper} in out state bundle.
     */
    private static final String RECIPIENT_OUT_STATE = "recipient_id_out_state";

    /**
     * Key for storing {@link RecipientInfoFragment#mDeleteOperationId} in out state bundle.
     */
    private static final String DELETE_RECIPIENT_ID_OUT_STATE = "delete_recipient_id_out_state";

    /**
     * Request code that will be passed to the starting activity.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Recipient model.
     */
    private RecipientHelper mRecipientHelper;

    /**
     * List of data which will be shown in the ListView.
     */
    private List<DelegateAdapterDataModel> mAdapterDataList = new ArrayList<>();

    /**
     * Retrieve existing fields from server processor.
     */
    private Processor<RecipientHelper> mRecipientRequestProcessor;

    /**
     * Observes the {@link GetAndSyncRecipientInfoOperation} result.
     */
    private Observer<RecipientHelper> mRecipientRequestObserver = new Observer<RecipientHelper>() {

        @Override
        public void onCompleted() {
            // Order matters: bindRecipientInfo clears the list and adds the three fixed rows, then
            // bindRecipientFields appends the header and the server fields.
            bindRecipientInfo();
            bindRecipientFields();
            // Refreshes the result (code 2) so the caller gets the synced recipient even if the
            // user just goes back.
            setEditedResult();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
            // On failure no fields header or field rows are added.
            showError(e);
        }

        @Override
        public void onNext(RecipientHelper recipientHelper) {
            // A null emission keeps the current recipient, so the binds in onCompleted still get a
            // non-null model.
            if (recipientHelper != null) {
                mRecipientHelper = recipientHelper;
            }
        }
    };

    /****
     * Observes the {@link DeleteRecipientOperation} and {@link UpdateRegistrationOperation}
     * and handles the result.
     */
    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {

        @Override
        public void onCompleted() {
            // Both the delete and the default-recipient update report here, so either one ends the
            // screen with result code 3.
            hideProgressDialog();
            setDeletedResult();
            // Guarded because the fragment may be detached by the time the operation reports back.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On failure the screen stays open and the result code is not changed.
            hideProgressDialog();
        }

        @Override
        public void onNext(RegistrationModel args) {
            // Same handling as onCompleted, so the screen finishes on whichever callback arrives
            // first.
            hideProgressDialog();
            setDeletedResult();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Id of the delete recipient operation.
     */
    private long mDeleteOperationId = -1;

    /**
     * The only adapter for the ListView.
     */
    private EditRecipientDelegatingAdapter mAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionListener();
        //populate data and show it if it is the first call to the onCreate
        if (savedInstanceState == null) {
            // This key must match the one the recipients list puts and the edit activity returns.
            mRecipientHelper = getActivity().getIntent().getParcelableExtra("recipient_model_extra");

            // The fixed rows are bound before the request so they show at once. onCompleted
            // rebuilds them together with the fields.
            bindRecipientInfo();// populate data and show it
            requestRecipientFieldDefinition();
        } else {
            // On recreation the saved operation id and the recipient are restored, then the rows
            // are bound and the fields request is sent again.
            mDeleteOperationId = savedInstanceState.getLong(DELETE_RECIPIENT_ID_OUT_STATE);
            mRecipientHelper = (RecipientHelper) savedInstanceState.getParcelable(RECIPIENT_OUT_STATE);
            bindRecipientInfo();
            requestRecipientFieldDefinition();
        }
        // Sets result code 2 up front so the caller gets the recipient back even when nothing was
        // edited.
        setEditedResult();
    }

    /**
     * Creates recipient info part of {@link RecipientInfoFragment#mAdapterDataList}.
     */
    protected void bindRecipientInfo() {
        // Clears the whole list, including field rows added by bindRecipientFields, and always
        // leaves exactly these three rows.
        mAdapterDataList.clear();
        //add recipient id item
        FieldHelper recipientId = createRecipientIdFieldHelper();
        // Row order is fixed: id, name, then the default toggle.
        mAdapterDataList.add(new TransFieldDelegateAdapter.TransFieldDataModel(mRecipientHelper.getRecipientId(), recipientId));

        //add recipient name item
        FieldHelper recipientName = createRecipientNameFieldHelper();
        mAdapterDataList.add(new TransFieldDelegateAdapter.TransFieldDataModel(mRecipientHelper.getRecipientName(), recipientName));

        //add "set as default recipient" item
        FieldHelper recipientSetAsDefault = createSetAsDefaultFieldHelper();
        mAdapterDataList.add(new TransFieldSetDefaultDelegateAdapter.DataModel(
                mRecipientHelper.isDefault(), getString(R.string.label_set_as_default_recipient), recipientSetAsDefault));
    }

    /**
     * Creates request to retrieve fields defined by server.
     */
    private void requestRecipientFieldDefinition() {
        // Created once per fragment instance and reused by later requests.
        if (mRecipientRequestProcessor == null) {
            mRecipientRequestProcessor = new Processor<RecipientHelper>();
        }
        // Each request takes a new id from Processor.getId().
        mRecipientRequestProcessor.performOperation(Processor.getId(),
                new GetAndSyncRecipientInfoOperation(getContext(), mRecipientHelper.getRecipientId()),
                mRecipientRequestObserver);
    }

    /**
     * Creates fields part of {@link RecipientInfoFragment#mAdapterDataList}.
     */
    private void bindRecipientFields() {
        // These rows go after the three info rows. The loop needs a non-null list.
        List<FieldHelper> fields = mRecipientHelper.getRegistrationFields();
        mAdapterDataList.add(new HeaderDelegateAdapter.HeaderDataModel(getString(R.string.label_additional_fields)));
        for (FieldHelper field : fields) {
            Log.i(TAG, "bing field " + field.getFieldName() + ":" + field.getFieldValue());
            // The field supplies both the displayed value and its own definition.
            mAdapterDataList.add(new TransFieldDelegateAdapter.TransFieldDataModel(field.getFieldValue(), field));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate under the same keys.
        outState.putLong(DELETE_RECIPIENT_ID_OUT_STATE, mDeleteOperationId);
        outState.putParcelable(RECIPIENT_OUT_STATE, mRecipientHelper);
    }

    /**
     * Creates data model.
     *
     * @return Data model for the "is default recipient" field.
     */
    private FieldHelper createSetAsDefaultFieldHelper() {
        // These local definitions set only the required flag, the name and the "Alpha" type; no
        // length limits are set.
        FieldModel recipientNameModel = new FieldModel();
        recipientNameModel.setRequired(true);
        recipientNameModel.setName(getString(R.string.label_default_recipient));
        //do not need to have max length end etc just type
        recipientNameModel.setDataType("Alpha");

        return new FieldHelper(recipientNameModel);
    }

    /**
     * Creates data model.
     *
     * @return Data model for the "recipient name" field.
     */
    private FieldHelper createRecipientNameFieldHelper() {
        FieldModel recipientNameModel = new FieldModel();
        recipientNameModel.setRequired(true);
        recipientNameModel.setName(getString(R.string.hint_registration_info_recipient_name));
        //do not need to have max length end etc just type
        recipientNameModel.setDataType("Alpha");

        return new FieldHelper(recipientNameModel);
    }

    /**
     * Creates data model.
     *
     * @return Data model for the "recipient id" field.
     */
    private FieldHelper createRecipientIdFieldHelper() {
        FieldModel recipientModel = new FieldModel();
        recipientModel.setRequired(true);
        recipientModel.setName(getString(R.string.hint_registration_info_recipient_id));
        //do not need to have max length end etc just type
        recipientModel.setDataType("Alpha");

        return new FieldHelper(recipientModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mRecipientHelper is set in onCreate, from the intent or the saved state, before this
        // runs.
        getActivity().setTitle(mRecipientHelper.getRecipientId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult + " + requestCode + "; " + resultCode);
        // Only an OK result from the edit screen replaces the recipient. Any other result keeps
        // the current model.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Uses the same extra key the edit activity returns.
            mRecipientHelper = (RecipientHelper) data.getParcelableExtra("recipient_model_extra");

            // The adapter is null until onViewCreated has run.
            bindRecipientInfo();
            bindRecipientFields();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();//updates ui
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_with_bottom_btn, container, false);
        ((TextView) v.findViewById(R.id.btn_list_bottom)).setText(R.string.label_delete_recipient);
        v.findViewById(R.id.btn_list_bottom).setOnClickListener(this);
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "onListItemClick!!!  " + v);
        // Only CheckedTextView rows change the default.
        if (v instanceof CheckedTextView) {
            CheckedTextView checkedText = ((CheckedTextView) v);
            // The check is flipped on screen, but onDefaultRecipientChanged always sets the
            // recipient as default, whatever the new check state is.
            checkedText.setChecked(!checkedText.isChecked());
            onDefaultRecipientChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Later changes edit mAdapterDataList in place and then call notifyDataSetChanged on this
        // adapter.
        mAdapter = new EditRecipientDelegatingAdapter(getActivity(), mAdapterDataList);
        setListAdapter(mAdapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_list_bottom:
                showDeleteRecipientDialog();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLabeledButtonClicked() {
        // The result comes back to onActivityResult under REQUEST_CODE.
        EditRecipientFieldsActivity.launchActivityForResult(this, mRecipientHelper, REQUEST_CODE);
    }

    /**
     * Shows dialog that asks for confirmation on recipient deleting.
     * If recipient is not the default one => recipient will be deleted without any further questions.
     * If it is the default one => before deleting the recipient, it should be replaced.
     *
     * @see {@link com.vellaria.transflonowplus.ui.fragments.profile.RecipientInfoFragment#showChooseNewDefaultRecipientDialog()}
     */
    private void showDeleteRecipientDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.dialog_title_delete);
        alertBuilder.setMessage(R.string.dialog_message_delete_recipient);
        // Not cancelable, so only Delete or Cancel closes it.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.label_btn_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting the default recipient needs a replacement first. Any other recipient is
                // deleted with null as the replacement.
                if (mRecipientHelper.isDefault()) {
                    showChooseNewDefaultRecipientDialog();//show dialog with choice of settings new default recipient
                } else {
                    requestDeleteRecipient(null);
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Shows dialog with options of choosing the new default recipient instead of current one.
     */
    private void showChooseNewDefaultRecipientDialog() {
        // The candidates come from the stored user, not from this screen's model.
        final List<RecipientHelper> userRecipients = getRecipientsWithoutCurrent();

        // With zero other recipients the delete is refused and nothing is sent.
        if (userRecipients.size() == 0) {//if current recipient is the last one => we cannot delete it
            showToast(getString(R.string.error_cannot_delete_last_recipient));
        } else if (userRecipients.size() == 1) {// if next recipient is the last one => we should show dialog which will inform the user about such situation
            // With exactly one other recipient, that one becomes the new default without a choice.
            // The dialog only confirms it.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(R.string.dialog_title_new_default_recipient_chosen);

            alertBuilder.setMessage(getString(R.string.dialog_message_new_default_recipient_chosen,  userRecipients.get(0).getRecipientId()));

            alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestDeleteRecipient(userRecipients.get(0));
                }
            });

            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(R.string.dialog_title_choose_default_recipient);

            // which is the row index, and the adapter shows userRecipients in list order, so it
            // indexes the same list.
            alertBuilder.setAdapter(new ChooseDefaultRecipientAdapter(getActivity(), userRecipients), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestDeleteRecipient(userRecipients.get(which));
                }
            });
            alertBuilder.setCancelable(false);
            alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
    }

    /**
     * @return list of recipients excluding current one.
     */
    private List<RecipientHelper> getRecipientsWithoutCurrent() {
        // Removal uses RecipientHelper.equals. If nothing matches, the full list is returned.
        UserHelper userHelper = ProviderHelper.getInstance(getActivity().getApplicationContext()).restoreUser();
        List<RecipientHelper> userRecipients = userHelper.getRecipients();
        userRecipients.remove(mRecipientHelper);
        return userRecipients;
    }

    /**
     * Adapter which contains list of possible options that user can choose for new default recipient.
     */
    class ChooseDefaultRecipientAdapter extends ArrayAdapter<RecipientHelper> {

        public ChooseDefaultRecipientAdapter(Context context, List<RecipientHelper> objects) {
            // simple_list_item_2 provides text1 and text2. Passing text1 lets super.getView
            // inflate and fill the row, and both texts are then set below.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView text1 = (TextView) v.findViewById(android.R.id.text1);
            // text1 shows the recipient id and text2 shows the name.
            text1.setText(getItem(position).getRecipientId());

            TextView text2 = (TextView) v.findViewById(android.R.id.text2);
            text2.setText(getItem(position).getRecipientName());
            return v;
        }
    }

    /**
     * Starts operation of selected recipient deletion.
     *
     * @param newDefaultRecipient - new default recipient.
     */
    private void requestDeleteRecipient(RecipientHelper newDefaultRecipient) {
        if (newDefaultRecipient != null) {
            // The replacement is marked as default before it is passed to the delete operation.
            newDefaultRecipient.setDefault(true);
        }
        // The dialog is closed by mRegisterObserver on success or on error.
        showProgressDialog(R.string.dialog_progress_deleting);
        if (mDeleteOperationId == -1) {
            mDeleteOperationId = Processor.getId();
        }
        // A new processor is made per request. mRegisterObserver finishes the screen.
        Processor<RegistrationModel> processor = new Processor<>();
        processor.performOperation(
                mDeleteOperationId,
                new DeleteRecipientOperation(getActivity(), mRecipientHelper, newDefaultRecipient),
                mRegisterObserver);
    }

    /**
     * Result code 2 returns the current recipient under "recipient_model_extra".
     */
    private void setEditedResult() {
        Intent intent = new Intent();
        intent.putExtra("recipient_model_extra", mRecipientHelper);
        getActivity().setResult(RecipientInfoActivity.RESULT_EDITED, intent);
    }

    /**
     * Result code 3 returns the deleted recipient under the same extra key.
     */
    private void setDeletedResult() {
        Intent intent = new Intent();
        intent.putExtra("recipient_model_extra", mRecipientHelper);
        getActivity().setResult(RecipientInfoActivity.RESULT_DELETED, intent);
    }


    /**
     * Marks this recipient as default in memory, in the result, in storage and on the server, and
     * forces the toggle row to checked.
     */
    public void onDefaultRecipientChanged() {
        //set current recipient as "default"
        mRecipientHelper.setDefault(true);
        setEditedResult();
        // The storage write and the server update run off the main thread.
        new UpdateDefaultRecipientTask().execute();
        // Only the default-toggle rows are changed.
        for (DelegateAdapterDataModel data : mAdapterDataList) {
            if (data instanceof TransFieldSetDefaultDelegateAdapter.DataModel) {
                TransFieldSetDefaultDelegateAdapter.DataModel setDefDataModel = (TransFieldSetDefaultDelegateAdapter.DataModel) data;
                setDefDataModel.setDefault(true);
                Log.d(TAG, "default found");
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    class UpdateDefaultRecipientTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (mRecipientHelper != null) {
                    // The stored default is written first, so restoreUser below returns the
                    // updated user to send.
                    ProviderHelper
                            .getInstance(getActivity()).updateDefaultRecipient(mRecipientHelper);
                    Processor<RegistrationModel> processor = new Processor<>();
                    processor.performOperation(
                            Processor.getId(),
                            new UpdateRegistrationOperation(getActivity(), ProviderHelper.getInstance(getActivity()).restoreUser()),
                            mRegisterObserver);
                    showProgressDialog(R.string.updating_config_msg);
                }
            } catch (
                    Throwable throwable
                    )

            {
                // Any failure is only printed. The screen shows no error.
                throwable.printStackTrace();
            }

            return null;
        }


    }
}
