/*
 * Shows the list of document pages gathered for an upload and lets the user add pages from the
 * camera or the gallery. Each picked or captured image path goes into the inherited mPhotoFileUri
 * and is then handed to CropPhotoActivity. requestCameraScan must set mPhotoFileUri before the
 * camera returns, because the camera branch of onActivityResult reads only that field. On Next,
 * PrepareBatch builds mBatchHelper from the base class. If the recipient's upload helper defines
 * index fields, it passes recipient, batch and source to the listener; otherwise it opens the
 * upload confirmation screen directly.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.documents;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.photo.CropPhotoActivity;
import com.vellaria.transflonowplus.ui.activities.photo.camera.DocScanCameraActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BaseDocsListFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;
import com.vellaria.transflonowplus.util.image.path.ImagePathHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DocScanUploadsListFragment extends BaseDocsListFragment implements View.OnClickListener {

    private static final String TAG = Log.getNormalizedTag(DocScanUploadsListFragment.class);
    public static final String KEY_OPERATION_ID = "operation_id_key";
    /**
     * Read from the fragment arguments in onCreate; protected so subclasses can consult it.
     */
    protected boolean mIsFromPhotos = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so this fragment must always be created with an
        // arguments Bundle or onCreate throws NullPointerException.
        mIsFromPhotos = getArguments().getBoolean("some_very_special_flag", false);
        // The source string is kept and later forwarded both to the confirmation screen and in the
        // bundle sent to the next step.
        mUploadRequestSource = getArguments().getString("extra_upload_source");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_uploads_list;
    }

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_doc_source;
    }

    @Override
    protected void placeProperLabeledButton() {
        addLabeledButton(R.string.action_next);
    }

    @Override
    protected void requestCameraScan() {
        // The target file is created before the intent so its Uri can be passed as EXTRA_OUTPUT,
        // and it is kept in the field because the REQUEST_TAKE_PHOTO branch of onActivityResult
        // reads nothing from the result data and crops whatever file this field points to.
        mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());
        Intent takePhotoIntent;
        // A config flag chooses between the system camera app and the in-app scanner; both receive
        // the same output Uri.
        if (Chest.Configs.getUseExternalCameraApp()) {
            takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            takePhotoIntent = new Intent(getActivity(), DocScanCameraActivity.class);
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFileUri);
        startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
    }

    private void LaunchUploadConfirmationView() {
        // Reached only when there are no index fields to fill, so the batch is marked validated
        // before it is parcelled into the confirmation intent.
        mBatchHelper.setmFieldsValidated(true);
        Intent i = UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(getActivity(),mRecipientHelper,mBatchHelper,mUploadRequestSource);
        startActivity(i);
    }

    @Override
    public void onLabeledButtonClicked() {
        // An empty page list is rejected only for "doc_scan"; accidents, claims and photo_scan
        // uploads may continue with zero parts.
        if (mPartsList.size() == 0 && "doc_scan".equals(mUploadFor)) {
            showError(R.string.error_empty_doc_scan_list);
        } else {
            PrepareBatch();
        }

    }

    private void PrepareBatch() {
        // mBatchHelper is replaced on every Next press, so each bundle or intent built below
        // carries a freshly built batch.
        mBatchHelper = getBatch("Document");

        // With index fields present the host, through mListener.onNext, moves on to field entry;
        // without them the flow skips straight to confirmation.
        if(recipientHasIndexFields()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("recipient_model_extra", mRecipientHelper);
            bundle.putParcelable("upload_model_extra", mBatchHelper);
            bundle.putString("extra_upload_source", mUploadRequestSource);
            Bundle args = getArguments();
            // The load, BOL and zip values are copied only when non-empty, so the next step finds
            // the key absent rather than holding an empty string.
            String loadNumber = args.getString("load_id");
            if(!TextUtils.isEmpty(loadNumber)) {
                bundle.putString("load_id", loadNumber);
            }
            String bolNumber = args.getString("bol_number");
            if(!StringUtils.isEmpty(bolNumber)){
                bundle.putString("bol_number", bolNumber);
            }
            String zipCode = args.getString("zip_code");
            if(!StringUtils.isEmpty(zipCode)){
                bundle.putString("zip_code", zipCode);
            }
            // If no listener is attached, pressing Next with index fields does nothing.
            if(mListener!=null) {
                mListener.onNext(bundle);
            }
        } else {
            LaunchUploadConfirmationView();
        }
    }

    // Checks if the recipient has any index fields
    private boolean recipientHasIndexFields() {
        boolean retVal;
        // True only when mUploadHelper is non-null and its field list is non-null with at least
        // one entry; a null helper or an empty list routes to confirmation.
        if(mUploadHelper != null && mUploadHelper.getFields() != null && mUploadHelper.getFields().size() > 0) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected ArrayList<DocTypeModel> getProperDoctypes() {
        UploadHelper helper = null;
        // mUploadFor must be non-null here, because switching on a null String throws
        // NullPointerException.
        switch (mUploadFor) {
            case "doc_scan":
                helper = mRecipientHelper.getDocuments();
                break;
            case "accidents":
                helper = mRecipientHelper.getAccidents();
                break;
            case "claims":
                helper = mRecipientHelper.getClaims();
                break;
            case "photo_scan":
                // For photo_scan the helper is the first one whose upload name equals the batch's
                // division id; with no match, helper stays null.
                List<UploadHelper> photoScan = mRecipientHelper.getPhotoScan();
                for (UploadHelper item : photoScan) {
                     if (item.getmUploadName().equals(mBatchHelper.getmPhotoScanDivisionId())) {
                         helper = item;
                         break;
                     }
                }
                break;
            default:
                break;
        }
        // Returns null for an unknown upload kind or an unmatched photo_scan division.
        return helper != null ? (ArrayList<DocTypeModel>) helper.getDocTypes() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results arriving after the fragment has lost its activity, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                if (requestCode == REQUEST_IMAGE_FROM_GALLERY) {
                    // The gallery content Uri is resolved to a file path and stored as
                    // mPhotoFileUri, replacing any earlier camera file. Remote-storage images or
                    // missing files are logged to Crashlytics and shown as an error instead of
                    // opening the crop screen.
                    Uri uri = data.getData();
                    ContentResolver cr = activity.getContentResolver();
                    String path;
                    try {
                        path = ImagePathHelper.getFilePath(uri.toString(), cr);
                        mPhotoFileUri = Uri.parse(path);
                        startCropActivity(activity);
                    } catch (RemoteStorageNotSupportedException | FileNotFoundException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        activity.showError(e);
                    }
                } else if (requestCode == REQUEST_TAKE_PHOTO) {
                    Log.i(TAG, "Photo was took successfully");
                    startCropActivity(activity);
                }
            }
        }
    }

    private void startCropActivity(Context context) {
        Intent preparePhotoIntent = new Intent(context, CropPhotoActivity.class);
        Log.d(TAG, "photo file uri ="+mPhotoFileUri.getPath());
        preparePhotoIntent.putExtra("photo_uri_extra", mPhotoFileUri.getPath());
        preparePhotoIntent.putExtra("recipient_model_extra", mRecipientHelper);
        preparePhotoIntent.putExtra("uploads_for_extra", mUploadFor);
        preparePhotoIntent.putExtra("upload_helper_extra", mUploadHelper);

        // Started without a request code, so this fragment gets no result back from cropping.
        startActivity(preparePhotoIntent);
    }

    protected void showUploadingDialog() {
        super.showProgressDialog(getString(R.string.dialog_progress_uploading));
    }
}
