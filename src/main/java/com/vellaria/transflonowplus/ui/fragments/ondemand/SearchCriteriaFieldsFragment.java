/*
 * Collects search values for the active recipient's remote-delivery fields and submits them as an
 * on-demand batch search. onCreate takes the field configs from the recipient helper, and
 * onViewCreated binds them to views. On submit, startValidatingOperationAsync builds a fresh
 * TODSearchModel from the non-empty field values and runs SubmitTODBatchSearchOperation through
 * Processor. The shared observer stores the returned notification, then opens
 * TODBatchViewerActivity and finishes the host, or shows the error. The operation id is saved with
 * the instance state so that a submit still running across recreation is performed again under the
 * same id.
 */
package com.vellaria.transflonowplus.ui.fragments.ondemand;

import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.model.ondemand.TODSearchModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.ondemand.SubmitTODBatchSearchOperation;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchViewerActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.Date;
import java.util.List;

import rx.Observer;

public class SearchCriteriaFieldsFragment extends BaseTransfloFieldsFragment {

    private static final String TAG = Log.getNormalizedTag(SearchCriteriaFieldsFragment.class);

    /**
     * Bundle key for mOperationId, written in onSaveInstanceState and read back in onViewCreated.
     */
    public static final String KEY_OPERATION_ID  = "operation_id_key";

    /**
     * -1 means no submit is in flight; performOperation assigns an id and both result callbacks
     * reset it to -1.
     */
    private long                       mOperationId = -1;
    private List<FieldHelper>          mFields;
    private TODSearchModel             searchModel;
    private NotificationWrapperModel   mNotification;
    /**
     * Passed to every performOperation call; onNext must store the notification before calling
     * onValidationSuccess, because that method launches the viewer with mNotification.
     */
    private Observer<NotificationWrapperModel> mObserver = new SimpleObserver<NotificationWrapperModel>() {

        @Override
        public void onNext(NotificationWrapperModel pNotification) {
            mNotification = pNotification;

            onValidationSuccess();
        }

        @Override
        public void onError(Throwable throwable) {
            onValidationFailed(throwable);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String recipientId = mRecipientHelper.getRecipientId();
        UploadHelper uploadHelper = mRecipientHelper.getRemoteDelivery();

        // Supplies both getViewsCount and bindFieldConfigs, so it has to be set here before the
        // view is created.
        mFields = uploadHelper.getFields();

        searchModel = new TODSearchModel();
        searchModel.setRecipientId(mRecipientHelper.getRecipientId());
        searchModel.setRemoteDeliveryDivisionId(uploadHelper.getmUploadName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);

            Log.i(TAG, "Restored operation id: " + mOperationId);

            // performOperation keeps any id of 1 or more, so the restored id is reused instead of
            // a new one being drawn.
            if(mOperationId > 1) {
                performOperation();
            }
        }

        // Runs after the restore step, so fields are bound whether or not a pending submit was
        // resumed.
        bindFieldConfigs(mFields);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addLabeledButton(R.string.btn_submit_label);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(KEY_OPERATION_ID, mOperationId);
        // Stores the recipient helper under the same extra key that TODBatchListFragment uses when
        // it starts the search activity.
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
    }

    @Override
    protected int getViewsCount() {
        // Zero views when no field list was obtained.
        return mFields != null ? mFields.size() : 0;
    }

    @Override
    protected boolean startValidatingOperationAsync() {

        DateFormatter.formatUploadDate(new Date());

        // A new model is built on each submit so values added by an earlier attempt are not
        // carried into this one.
        searchModel = new TODSearchModel();
        searchModel.setRecipientId(mRecipientHelper.getRecipientId());
        searchModel.setRemoteDeliveryDivisionId(mRecipientHelper.getRemoteDelivery().getmUploadName());

        // Only fields with a non-empty value are sent; for example, three fields with one left
        // blank give a search with two entries.
        for(TransField field : mTransFieldsList) {

            IdValueModel ivModel = new IdValueModel();
            ivModel.setId(field.getFieldConfig().getFieldId());
            ivModel.setValue(field.getFieldValue().getFieldValue());
            if(!StringUtils.isEmpty(ivModel.getValue())) {
                searchModel.addField(ivModel);
            }
        }

        performOperation();

        // The result arrives later through mObserver, not through this return value.
        return true;
    }

    private void performOperation() {
        // A new id is drawn only when none is held, so a restored id keeps pointing at the same
        // operation.
        if(mOperationId < 1) {
            mOperationId = Processor.getId();
        }

        Processor<NotificationWrapperModel> processor = new Processor<>();
        processor.performOperation(mOperationId,
                new SubmitTODBatchSearchOperation(getActivity(), searchModel), mObserver);
    }

    @Override
    protected void onValidationSuccess() {
        // Cleared so that a later onSaveInstanceState does not store an id for a finished
        // operation.
        mOperationId = -1;

        hideProgressDialog();

        TODBatchViewerActivity.launch(getActivity(), mNotification);
        getActivity().finish();
    }

    @Override
    protected void onValidationFailed(Throwable th) {
        // Same reset as on success, so the next submit draws a new id.
        mOperationId = -1;

        hideProgressDialog();

        showError(th);
    }

    @Override
    protected void showValidationDialog() {
        super.showProgressDialog(getString(R.string.dialog_progress_uploading));
    }
}
