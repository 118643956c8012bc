/*
 * Document-scan upload form. It binds the recipient's document field configs to input fields and
 * prefills them from a BatchHelper carried by the launching intent or saved state. On Next, it
 * copies the field values back into the batch. After base validation, onValidationSuccess either
 * sends an index-validation request, when the recipient's features allow it, or goes straight to
 * the upload confirmation screen. The validation reply either shows a dialog offering continue,
 * retry or edit, or refreshes the shared required doc types and launches confirmation.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.documents;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflonowplus.data.model.indexing.IndexValidationResult;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DocScanUploadFieldsFragment extends BaseTransfloFieldsFragment implements UploadsFragment {

    private static final String TAG = Log.getNormalizedTag(DocScanUploadFieldsFragment.class);

    private BatchHelper mBatchHelper;
    private List<FieldHelper> mFields;
    /**
     * A system failure shows the generic dialog. Failed checks show a dialog listing each invalid
     * field with its reason. A pass refreshes the required doc types and opens confirmation.
     */
    private SimpleObserver<IndexFieldValidationResponseModel> validationObserver = new SimpleObserver<IndexFieldValidationResponseModel>() {

        @Override
        public void onNext(IndexFieldValidationResponseModel indexFieldValidationResponseModel) {
            super.onNext(indexFieldValidationResponseModel);
            AlertDialog dialog;
            hideProgressDialog();

            if (indexFieldValidationResponseModel.isSystemFailed())
                dialog = GetInvalidateFieldInformationDialog(dialogListener);
            else if (!indexFieldValidationResponseModel.isValidationPassed()) {

                // Only invalid results are kept, keyed by field name, so a second invalid result
                // for the same name overwrites the first. Hashtable throws on a null key or value.
                Map<String, String> convertedValidationResults = new Hashtable<>();
                for (IndexValidationResult r : indexFieldValidationResponseModel.getIndexValidation()) {
                    if (!r.isValid())
                        convertedValidationResults.put(r.getFieldName(), r.getReason());
                }

                dialog = GetInvalidateFieldInformationDialog(convertedValidationResults, dialogListener);
            } else {
                // The shared list is cleared first so doc types from an earlier validation do not
                // remain. Each new type is stored upper-cased with an empty second value.
                ExternalIntegrationHelper.getRequiredDocTypes().clear();
                for (String doctype : indexFieldValidationResponseModel.getDocTypes()) {
                    DocTypeModel doc = new DocTypeModel(doctype.toUpperCase(), "");
                    ExternalIntegrationHelper.getRequiredDocTypes().add(doc);
                }
                LauchUploadConfirmationView();
                // Returns early so no dialog is shown on success.
                return;
            }

            dialog.show();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable throwable) {
            // A request error is handled like a system failure and shows the generic dialog.
            hideProgressDialog();
            AlertDialog dialog = GetInvalidateFieldInformationDialog(dialogListener);
            dialog.show();
        }

    };

    /**
     * Continue marks the batch validated despite the failed check and opens confirmation. Retry
     * sends the validation request again.
     */
    BaseTransfloFieldsFragment.OnValidationDialogListener dialogListener = new BaseTransfloFieldsFragment.OnValidationDialogListener() {

        @Override
        public void onContinue() {
            mBatchHelper.setmFieldsValidated(true);
            LauchUploadConfirmationView();
        }

        @Override
        public void onRetry() {
            onValidationSuccess();
        }

        @Override
        public void onEdit(int firstInvalidFieldPosition) {
            // Ignores positions outside the list. For example, position 5 with five fields does
            // nothing.
            if (mTransFieldsList.size() > firstInvalidFieldPosition) {
                TransField field = mTransFieldsList.get(firstInvalidFieldPosition);
                if (field.isPrePopulated())
                    field.setPrePopulated(false);

                KeyboardUtil.showKeyboard(getActivity(), field);
                field.requestFocus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFields are the document upload's field configs. The same list is bound to the views and
        // prefilled from the batch.
        UploadHelper uploadHelper = mRecipientHelper.getDocuments();
        mFields = uploadHelper.getFields();

        // On first creation, the batch and upload source come from the intent and the fields are
        // prefilled from the batch. On recreation, both come from saved state and no prefill
        // happens here.
        if (savedInstanceState == null) {
            mUploadRequestSource = getActivity().getIntent().getStringExtra("extra_upload_source");
            mBatchHelper = getActivity().getIntent().getParcelableExtra("upload_model_extra");
            restoreFieldsFromBatch();
        } else {
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            mUploadRequestSource = savedInstanceState.getString("extra_upload_source");
        }

        if (uploadHelper != null && !StringUtils.isEmpty(uploadHelper.getScanningInstructions())) {
            addInstructionalButton(uploadHelper.getScanningInstructions());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, and by then onCreate has already set the prefilled
        // values.
        bindFieldConfigs(mFields);
    }


    /**
     * Copies batch values into the field configs by field id, and configs with no matching batch
     * field keep their value. When the batch has no fields, every config value is reset to an
     * empty string.
     */
    protected void restoreFieldsFromBatch() {
        if (mBatchHelper.getFields().size() > 0) {
            NameValueModel batchField;
            for (FieldHelper field : mFields) {
                batchField = mBatchHelper.getFieldById(field.getFieldId());
                if (batchField != null) {
                    field.setFieldValue(batchField.getValue());
                }
            }
        } else {
            if (mFields != null) {
                for (FieldHelper helper : mFields) helper.setFieldValue("");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLabeledButton(R.string.action_next);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
        // Saved under the same keys that onCreate reads back on recreation.
        outState.putParcelable("upload_model_extra", mBatchHelper);
        outState.putString("extra_upload_source", mUploadRequestSource);
    }

    @Override
    protected int getViewsCount() {
        // Reports zero views when there are no field configs.
        return mFields != null ? mFields.size() : 0;
    }

    @Override
    protected boolean startValidatingOperationAsync() {
        // Stamps the completion time, then puts each field's id and value in the batch.
        String completionDate = DateFormatter.formatUploadDate(new Date());
        mBatchHelper.setCompletionDateTime(completionDate);
        // A new list replaces earlier entries, so repeated Next taps do not add the same fields
        // twice.
        mBatchHelper.setFields(new ArrayList<NameValueModel>());

        for (TransField field : mTransFieldsList) {
            NameValueModel nvModel = new NameValueModel();
            // Each entry is named by the field's config id, not its display name.
            nvModel.setName(field.getFieldConfig().getFieldId());
            nvModel.setValue(field.getFieldValue().getFieldValue());
            mBatchHelper.addField(nvModel);
        }
        return false;

    }

    @Override
    public boolean hasData() {
        return hasEnteredData();
    }


    @Override
    public void setBatch(BatchHelper newBatch) {
        if (newBatch != null) {
            // Recipients are compared before the new batch is cloned. A batch from a different
            // recipient is invalidated after the copy, and then the field configs are refilled
            // from it.
            boolean sameRecipient = newBatch.getRecipientId().equals(mBatchHelper.getRecipientId());
            mBatchHelper = newBatch.clone();
            if (!sameRecipient) mBatchHelper.invalidate();

            restoreFieldsFromBatch();
        }
    }

    @Override
    public BatchHelper getBatch(String uploadType) {
        // The fields are rebuilt from the current input on every call, so the returned batch
        // reflects what is on screen now.
        mBatchHelper.setFields(new ArrayList<NameValueModel>());
        for (TransField field : mTransFieldsList) {
            try {
                mBatchHelper.addField(field.getFieldValue().getNameValueModel());
            } catch (IllegalStateException ignored) {
                // fields without a name/value form are skipped
            }
        }
        return mBatchHelper;
    }

    /**
     * Launch the upload confirmation, or send index validation first depending on recipient
     */
    @Override
    protected void onValidationSuccess() {

        // The driver-id field is found by a case-insensitive match on usage type. If no field
        // matches, an empty name is sent.
        if (mRecipientHelper.getFeatures().canIntegrationIndexValidation()) {
            String driverIdFieldName = "";
            for (FieldHelper field : mRecipientHelper.getDocuments().getFields()) {
                if (field.getUsageType().toUpperCase().equals("driverid".toUpperCase())) {
                    driverIdFieldName = field.getFieldName();
                    break;
                }
            }
            // Sends the batch fields that startValidatingOperationAsync filled, and the reply
            // arrives through validationObserver.
            SendIndexValidationRequest(driverIdFieldName, mBatchHelper.getFields(), validationObserver);
        } else {
            LauchUploadConfirmationView();
        }
    }

    private void LauchUploadConfirmationView() {
        hideProgressDialog();
        // The batch is flagged validated before the intent is built, so the confirmation screen
        // receives it already flagged.
        mBatchHelper.setmFieldsValidated(true);

        Intent i = UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(getActivity(), mRecipientHelper, mBatchHelper, mUploadRequestSource);
        startActivityForResult(i, 3842);
    }

    @Override
    protected void onValidationFailed(Throwable th) {
        hideProgressDialog();
        // Any progress dialog is hidden first so the error is not covered by it.
        showError(th);
    }

    @Override
    protected void showValidationDialog() {
        super.showProgressDialog(getString(R.string.dialog_progress_validating));
    }
}
