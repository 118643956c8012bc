/*
 * Base for the field-entry step of an upload. It reads the field definitions from mProblemUploads,
 * binds them, and fills their values from the BatchHelper taken from the intent or the saved
 * state. getBatch rebuilds the batch's fields from the current widget values, and setBatch swaps
 * in a clone and refills the fields. When validation succeeds, the recipient and the upload source
 * are passed to the navigation listener. The batch and the source are saved across recreation
 * under the same keys that onCreate reads.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProblemUploadFieldsFragment extends BaseTransfloFieldsFragment implements UploadsFragment {
    protected List<FieldHelper> mFields;
    protected OnUserNavigationListener mListener;
    protected BatchHelper mBatchHelper;
    protected UploadHelper mProblemUploads;
    protected String mUploadRequestSource;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnUserNavigationListener, or attaching fails with
            // an IllegalStateException.
            mListener = (OnUserNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement OnNextListener interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The upload source is read from the intent on first creation and from the saved state
        // after recreation.
        if (savedInstanceState == null) {
            mBatchHelper = (BatchHelper) getActivity().getIntent().getParcelableExtra("upload_model_extra");
            mUploadRequestSource = getActivity().getIntent().getStringExtra("extra_upload_source");
        } else {
            mBatchHelper = (BatchHelper) savedInstanceState.getParcelable("upload_model_extra");
            mUploadRequestSource = savedInstanceState.getString("extra_upload_source");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mProblemUploads is not assigned in this class, so it must be set before the view is
        // created.
        mFields = mProblemUploads.getFields();
        if (mFields != null) bindFieldConfigs(mFields);
        if (isDebugBuild()) {
            addFakeData();
        }

        // Runs after addFakeData, so batch values are written last. When the batch has no fields,
        // every field is reset to empty, fake values included.
        restoreFieldsFromBatch();
    }

    protected void restoreFieldsFromBatch() {
        // With batch fields present, only fields that have a matching id in the batch are updated;
        // the others keep their current values.
        if (mBatchHelper.getFields().size() > 0) {
            if (mFields != null) {
                for (FieldHelper field : mFields) {
                    NameValueModel batchField = mBatchHelper.getFieldById(field.getFieldId());
                    if (batchField != null) {
                        field.setFieldValue(batchField.getValue());
                    }
                }
            }
        } else {
            if (mFields != null) {
                for (FieldHelper helper : mFields) {
                    helper.setFieldValue("");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mProblemUploads != null && !StringUtils.isEmpty(mProblemUploads.getScanningInstructions())) {
            addInstructionalButton(mProblemUploads.getScanningInstructions());
            BaseActivity activity = (BaseActivity) getActivity();
            // Besides adding the instructions button, this opens the instructions page at once.
            activity.OpenInstructionalPageForResult(mProblemUploads.getScanningInstructions());
        }

        addLabeledButton(R.string.action_next);
    }

    @Override
    protected int getViewsCount() {
        // Counts the configured fields, or 0 when there are no configs or no fields.
        if (mProblemUploads != null) {
            List<FieldHelper> fields = mProblemUploads.getFields();
            if (fields != null) {
                return fields.size();
            }
        }
        return 0;
    }

    @Override
    protected void onValidationSuccess() {
        hideProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("recipient_model_extra", mRecipientHelper);
        bundle.putString("extra_upload_source", mUploadRequestSource);

        if (mListener != null) mListener.onNext(bundle);
    }

    @Override
    public boolean hasData() {
        return hasEnteredData();
    }

    @Override
    public void setBatch(BatchHelper newBatch) {
        if (newBatch == null) return;
        // Recipient ids are compared before the swap; this needs the current batch and the new
        // recipient id to be non-null. A different recipient invalidates the stored clone.
        boolean sameRecipient = newBatch.getRecipientId().equals(mBatchHelper.getRecipientId());
        this.mBatchHelper = newBatch.clone();
        if (!sameRecipient) this.mBatchHelper.invalidate();
        restoreFieldsFromBatch();
    }

    @Override
    public BatchHelper getBatch(String uploadType) {
        // uploadType is not used. The field list is replaced on each call, so repeated calls do
        // not pile up entries.
        mBatchHelper.setFields(new ArrayList<NameValueModel>());

        for (TransField field : mTransFieldsList) {
            try {
                // Fields whose value throws IllegalStateException are left out of the batch.
                mBatchHelper.addField(field.getFieldValue().getNameValueModel());
            } catch (IllegalStateException ignored) {
                // fields that can't give a value are skipped
            }
        }

        return mBatchHelper;
    }

    /**
     * Hook for subclasses, called only in debug builds before the batch values are restored; empty
     * here.
     */
    protected void addFakeData() {

    }

    @Override
    protected void onValidationFailed(Throwable uncommonCases) {
        // The progress dialog is hidden on failure too, so it never stays on screen after
        // validation ends.
        hideProgressDialog();
        showError(uncommonCases);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("upload_model_extra", mBatchHelper);
        outState.putString("extra_upload_source", mUploadRequestSource);
    }
}
