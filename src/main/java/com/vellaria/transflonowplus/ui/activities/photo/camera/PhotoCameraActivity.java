/*
 * Captures one photo with a CameraView and saves it to the URI the caller passed in
 * MediaStore.EXTRA_OUTPUT, returning RESULT_OK when the save succeeds. onPhotoTaken stores the
 * bytes and rotation, releases the camera, shows a loading dialog and runs a PersistImageOperation
 * through Processor under an operation id. mObserver clears that id, then finishes or shows the
 * error. The id and rotation are kept in the state bundle and the bytes as the non-configuration
 * instance, so a recreated activity can resubmit the save.
 */
package com.vellaria.transflonowplus.ui.activities.photo.camera;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.scanning.PersistImageOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.camera.CameraView;
import com.vellaria.transflonowplus.ui.widgets.camera.OnPhotoTakenListener;
import com.vellaria.transflonowplus.util.Log;

import rx.Observer;

public class PhotoCameraActivity extends BaseActivity implements OnPhotoTakenListener {

    private static final String TAG = Log.getNormalizedTag(PhotoCameraActivity.class);

    private static final String KEY_OPERATION_ID = "operation_id_key";
    private static final String KEY_EXIF_ROTATION = "exif_rotation_key";

    private CameraView mCameraView;

    private byte[] mPhotoData;
    private int mExifRotation;

    private Uri mPhotoOutputPath;

    /**
     * An id of -1 means no save is running; performOperation replaces any negative id with a fresh
     * one from Processor.
     */
    public PhotoCameraActivity() {
        mOperationId = -1;
    }

    /**
     * Operation id, persisted in the state bundle so a recreated activity reuses it when it
     * resubmits.
     */
    private long mOperationId;

    /**
     * Both paths reset the id so that a recreation after completion does not save again; an error
     * sets RESULT_CANCELED but leaves the activity open on the error.
     */
    private Observer<Uri> mObserver = new SimpleObserver<Uri>() {

        @Override
        public void onError(Throwable e) {
            mOperationId = -1;
            setResult(RESULT_CANCELED);
            hideProgressDialog();
            PhotoCameraActivity.this.showError(e);
        }

        @Override
        public void onNext(Uri s) {
            mOperationId = -1;
            setResult(RESULT_OK);
            hideProgressDialog();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getSupportActionBar().hide();

        // There is no fallback file here: a missing output URI ends creation with
        // IllegalArgumentException, so callers must always pass MediaStore.EXTRA_OUTPUT.
        mPhotoOutputPath = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        if (null == mPhotoOutputPath) {
            throw new IllegalArgumentException("There is not MediaStore.EXTRA_OUTPUT extra in intent");
        }

        mCameraView = (CameraView)findViewById(R.id.camera_view);

        // Resubmits the save only when photo bytes were retained and the restored id is above 1.
        if(null != savedInstanceState){
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);
            // This is null after a process restart, since the retained object survives only
            // configuration changes.
            mPhotoData = (byte[]) getLastCustomNonConfigurationInstance();
            mExifRotation = savedInstanceState.getInt(KEY_EXIF_ROTATION, 0);
            if (null != mPhotoData && mOperationId > 1){
                performOperation();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_OPERATION_ID, mOperationId);
        // The photo bytes are retained as the non-configuration instance, outside the state
        // bundle, so the save can be restarted after recreation.
        outState.putInt(KEY_EXIF_ROTATION, mExifRotation);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mPhotoData;
    }

    /**
     * Opens the camera on every resume and registers this activity for photo callbacks; onPause
     * reverses both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.initCamera();
        mCameraView.setOnCameraViewCallbacks(this);
    }

    /**
     * Clears the listener and releases the camera; onDestroy later destroys it fully.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCameraView.setOnCameraViewCallbacks(null);
        mCameraView.disposeCamera();
    }

    /**
     * The fields are set before performOperation because it reads them, and
     * onRetainCustomNonConfigurationInstance hands the same bytes to a recreated activity.
     */
    @Override
    public void onPhotoTaken(byte[] photo, int rotation) {
        mPhotoData = photo;
        mExifRotation = rotation;
        mCameraView.disposeCamera();
        performOperation();
        showProgressDialog(R.string.dialog_progress_loading);
    }

    /**
     * Keeps a restored non-negative id and otherwise draws a new one; the image is written to the
     * path part of the output URI.
     */
    private void performOperation() {
        if(mOperationId < 0){
            mOperationId = Processor.getId();
        }
        Processor<Uri> processor = new Processor<>();
        processor.performOperation(mOperationId, new PersistImageOperation(this, mPhotoData, mPhotoOutputPath.getPath(), mExifRotation), mObserver);
    }

    /**
     * Final camera teardown; onPause has already disposed it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraView.destroyCamera();
    }
}
