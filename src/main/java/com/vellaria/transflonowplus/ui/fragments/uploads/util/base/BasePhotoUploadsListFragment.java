/*
 * Shows the photo parts of an upload batch and adds new ones from the camera or the gallery. A new
 * image's location is kept in mPhotoFileUri. onActivityResult then calls chooseDocType, which
 * either uses a default type or shows a dialog whose pick arrives in onDoctypeChosen. That method
 * stores mDocType and starts CreateThumbTask, whose result goes to onAddNewBatchPart, which
 * appends a BatchDocHelper to mPartsList. The next button checks for an empty list, builds the
 * batch for mUploadFor and hands a bundle to the navigation listener.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchDocHelper;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.photo.PreviewActivity;
import com.vellaria.transflonowplus.ui.activities.photo.camera.DocScanCameraActivity;
import com.vellaria.transflonowplus.ui.activities.photo.camera.PhotoCameraActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;
import com.vellaria.transflonowplus.util.image.path.ImagePathHelper;
import com.vellaria.transflonowplus.util.images.CreateThumbAsyncTask;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoUploadsListFragment extends BaseDocsListFragment implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {
    private static final String TAG = Log.getNormalizedTag(BasePhotoUploadsListFragment.class);

    /**
     * Stays null when there is no upload helper; chooseDocType treats null and empty alike and
     * skips the dialog.
     */
    protected List<DocTypeModel> mPhotoTypes = null;
    /**
     * Set in onDoctypeChosen before the thumbnail task starts, and read when that task's result
     * adds the part.
     */
    protected DocTypeModel mDocType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the host activity's intent and passed on unchanged in the next-step bundle.
        mUploadRequestSource = getActivity().getIntent().getStringExtra("extra_upload_source");

        if (mUploadHelper != null) {
            mPhotoTypes = mUploadHelper.getPhotoTypes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        TextView btnCamera = (TextView) root.findViewById(R.id.btn_camera_scan);
        btnCamera.setText(R.string.label_camera_from);
        return root;
    }

    /**
     * The list is cleared only when the batch has docs. Only docs typed "Photo" are kept, so other
     * kinds of batch docs are not shown here.
     */
    @Override
    protected void restoreDocumentsListFromBatch() {
        List<BatchDocHelper> batchDocs = mBatchHelper.getBatchDocs();
        if (batchDocs != null) {
            mPartsList.clear();
            for (BatchDocHelper docHelper : batchDocs) {
                if ("Photo".equals(docHelper.getType())) {
                    mPartsList.add(docHelper);
                }
            }
        }
    }

    @Override
    protected void placeProperLabeledButton() {
        addLabeledButton(R.string.action_next);
    }

    @Override
    protected void requestCameraScan() {
        // The file is created before the camera starts so the camera has a target. Its URI is read
        // again when the type is chosen and the part is built.
        mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());

        Intent takePhotoIntent;

        // When configured, the standard capture action is used; otherwise an in-app camera is
        // chosen by API level, PhotoCameraActivity from Ice Cream Sandwich (API 14) up.
        if (Chest.Configs.getUseExternalCameraApp()) {
            takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                takePhotoIntent = new Intent(getActivity(), PhotoCameraActivity.class);
            } else {
                takePhotoIntent = new Intent(getActivity(), DocScanCameraActivity.class);
            }
        }

        // The camera writes to this URI, so the result handler reads the image from mPhotoFileUri
        // rather than from the returned intent.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFileUri);
        startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onLabeledButtonClicked() {
        // An empty list is allowed when the upload helper is data-only, and also for any
        // mUploadFor value other than the three listed.
        if (mPartsList.size() == 0 && !mUploadHelper.ismDataOnly()) {
            switch (mUploadFor) {
                case "accidents":
                    showError(R.string.error_empty_accident_photos_list);
                    return;

                case "claims":
                    showError(R.string.error_empty_claim_photos_list);
                    return;

                case "photo_scan":
                    showError(R.string.error_empty_photo_scan_photos_list);
                    return;

                default:
                    break;
            }
        }

        // For any other mUploadFor value batchModel stays null, and null is put into the bundle.
        BatchHelper batchModel = null;
        switch (mUploadFor) {
            case "accidents":
                batchModel = getBatch("Accident");
                break;

            case "claims":
                batchModel = getBatch("Claim");
                break;

            case "photo_scan":
                batchModel = getBatch("PhotoScan");
                break;

            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("upload_model_extra", batchModel);
        bundle.putParcelable("recipient_model_extra", mRecipientHelper);
        bundle.putBoolean("some_very_special_flag", true);
        bundle.putString("extra_upload_source", mUploadRequestSource);

        if (mListener != null) mListener.onNext(bundle);
    }

    private void chooseDocType() {
        if (mPhotoTypes == null || mPhotoTypes.size() == 0) {
            // Falls back to a type built from "Photo" and an empty string, so the part is still
            // added without asking.
            onDoctypeChosen(new DocTypeModel("Photo", ""));
            return;
        }

        // The choice comes back through the OnDoctypeChosenListener callback that this fragment
        // implements.
        DialogFragment chooseDoctypeDialog = ChooseDoctypeDialogFragment.getInstance(mPhotoTypes, R.string.dialog_title_choose_phototype);
        chooseDoctypeDialog.show(getFragmentManager(), "choose_doc_type_dialog");
    }

    @Override
    protected ArrayList<DocTypeModel> getProperDoctypes() {
        // Only accidents and claims have per-recipient types; for every other value, including
        // photo_scan, this returns null. The cast requires getPhotoTypes to return an ArrayList.
        ArrayList<DocTypeModel> photoTypes = null;
        switch (mUploadFor) {
            case "accidents":
                photoTypes = (ArrayList<DocTypeModel>) mRecipientHelper.getAccidents().getPhotoTypes();
                break;

            case "claims":
                photoTypes = (ArrayList<DocTypeModel>) mRecipientHelper.getClaims().getPhotoTypes();
                break;

            default:
                break;
        }

        return photoTypes;
    }

    @Override
    public void onDoctypeChosen(DocTypeModel docTypeModel) {
        mDocType = docTypeModel;

        CreateThumbTask task = new CreateThumbTask();
        // The thumbnail is built by the async task from the file path behind mPhotoFileUri, which
        // must already be set.
        task.execute(mPhotoFileUri.getPath());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick");
        mSelectedPosition = position;
        // The preview gets the selected part, this upload's doc types and the "Photo" kind.
        Intent launchIntent = PreviewActivity.getLaunchIntent(getActivity(), mPartsList.get(position), getProperDoctypes(), "Photo");
        startActivityForResult(launchIntent, REQUEST_PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            BaseActivity activity = getBaseActivity();

            // The fragment may no longer be attached when the result arrives; then the result is
            // dropped.
            if (activity == null) return;

            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera has already written into mPhotoFileUri, so only the type is left to
                // choose.
                chooseDocType();

            } else if (requestCode == REQUEST_IMAGE_FROM_GALLERY) {
                Uri uri = data.getData();
                ContentResolver cr = getActivity().getContentResolver();

                try {
                    // Turns the gallery URI into a file path. If the image is on remote storage or
                    // the file is missing, the error is shown and no part is added.
                    String photoPath = ImagePathHelper.getFilePath(uri.toString(), cr);
                    // Parsing a bare path gives a URI whose getPath returns that path, so the
                    // later steps read the picked file.
                    mPhotoFileUri = Uri.parse(photoPath);
                    chooseDocType();

                } catch (RemoteStorageNotSupportedException | FileNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    activity.showError(e);
                }

            }
        }
    }

    @Override
    public void onAddNewBatchPart(Bundle extras) {
        if (extras == null) return;

        Uri thumbUri = extras.getParcelable("thumb_extra");

        // A null thumbnail is reported as an external storage error and no part is added.
        if (thumbUri == null) {
            showError(new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE));
            return;
        }

        BatchDocHelper part = new BatchDocHelper();
        part.setName(mDocType.getId());
        part.setValue(mDocType.getName());
        part.setType("Photo");
        String imagePath = mPhotoFileUri.getPath();
        // Photos get no separate crop or bitonal step here, so all three paths point at the one
        // image file.
        part.setOriginalPath(imagePath);
        part.setCroppedPath(imagePath);
        part.setBitonalPath(imagePath);
        part.setThumbUri(thumbUri);

        mPartsList.add(part);
        // Refreshes the list so the new row appears.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the shared thumbnail work with a progress dialog and passes its URI to
     * onAddNewBatchPart. A null result therefore ends in the storage error there.
     */
    private class CreateThumbTask extends CreateThumbAsyncTask {
        @Override
        protected void onPreExecute() {
            // Gives the task this fragment's activity as its context before the work starts.
            mContext = getActivity();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Uri uri) {
            hideProgressDialog();

            Bundle batch = new Bundle();
            batch.putParcelable("thumb_extra", uri);

            onAddNewBatchPart(batch);
        }
    }

    protected void showProgressDialog() {
        super.showProgressDialog(R.string.dialog_progress_prepare);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_uploads_list;
    }
}
