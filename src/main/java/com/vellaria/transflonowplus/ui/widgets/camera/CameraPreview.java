/*
 * A custom layout that hosts a back-camera preview with tap-to-focus, a flash-mode button and a
 * shutter button, and hands each captured JPEG and an EXIF orientation value to a listener.
 * Callers set the shutter button, flash button and listener, then call initCamera, which opens the
 * camera, adds the preview surface and focus overlay, and starts an orientation listener; the
 * SurfaceHolder callbacks then attach and restart the preview. Every tap or shutter press goes
 * through autofocus, and the result comes back through the AutoFocusListener methods, which either
 * take the picture or re-enable the controls. The safeToTakePicture flag and mOrientation are
 * shared between these callbacks, and disposeCamera releases it all again.
 */
package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.Log;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends RelativeLayout implements
        SurfaceHolder.Callback, View.OnClickListener, AutoFocusHandler.AutoFocusListener,
        CameraOrientationEventListener.OrientationCallback {

    private static final String TAG = Log.getNormalizedTag(CameraPreview.class);
    private static final int FOCUS_VIEW_DISAPPEARANCE_DELAY = 100;
    private Camera mCamera;
    /**
     * One full-size params object, shared by the focus overlay so that it covers the whole layout.
     */
    private final LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private CameraSurface mSurfaceView;
    private CameraFocusView mFocusView;
    private CameraFlashButton mFlashButton;
    private SurfaceHolder mHolder;
    private ImageButton mShutterButton;
    private List<String> mFlashModes;
    private OnPhotoTakenListener mPictureCallback;
    /**
     * True only while a preview is running; it is set after startPreview and cleared when preview
     * stops or a capture starts, so takePicture is never called without a live preview.
     */
    private boolean safeToTakePicture = false;
    /**
     * Handler for focus-only requests (screen taps and preview restarts); built with false, unlike
     * the shutter handler below, which is built with true.
     */
    private final Camera.AutoFocusCallback mPreviewFocusCallback = AutoFocusHandler.getAutoFocusHandler(false, this);
    private final Camera.AutoFocusCallback mTakePictureFocusCallback =  AutoFocusHandler.getAutoFocusHandler(true, this);
    private CameraOrientationEventListener mOrientationEventListener;
    private Thread mOrientationListenerThread;
    /**
     * Last value reported by the orientation listener; it is read at capture time by
     * calcExifRotation.
     */
    private int mOrientation;
    /**
     * Last EXIF orientation computed by calcExifRotation; decodeSampledBitmapFromData reads this
     * cached value, so a capture must happen first.
     */
    private int mExifRotation;



    public CameraPreview(Context context) {
        super(context);
        initView(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * JPEG callback given to takePicture. The size log divides by 1024 twice, so 2,097,152 bytes
     * logs as 2.0. The controls are hidden after capture, and the bytes are dropped if no listener
     * is set.
     */
    private final Camera.PictureCallback mInternalPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            double megabytes = (data.length / 1024.0) / 1024.0;
            Log.d(TAG, "Picture meters are = " + megabytes);

            int rotation = calcExifRotation();
            mShutterButton.setVisibility(INVISIBLE);
            mFlashButton.setVisibility(INVISIBLE);
            mFocusView.setVisibility(INVISIBLE);
            if (mPictureCallback != null)
                mPictureCallback.onPhotoTaken(data, rotation);
        }
    };

    /**
     * Plays the system key-click sound at the moment of exposure, because this callback is passed
     * as the shutter argument of takePicture.
     */
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    };

    /**
     * Only builds the child views; nothing is attached here, since initCamera adds them once the
     * camera is open. The layout registers itself as its own click listener so that any tap on the
     * preview starts a focus pass.
     */
    private void initView(Context context) {
        super.setOnClickListener(this);
        mSurfaceView = new CameraSurface(context);
        // The surface wraps its content and is centred horizontally, so its size follows the
        // preview size that initCamera sets on it.
        LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mSurfaceView.setLayoutParams(lParams);

        mFocusView = new CameraFocusView(context);
        mFocusView.setLayoutParams(mLayoutParams);
        mFocusView.setVisibility(VISIBLE);
    }

    public void setShutterButton(ImageButton shutterButton) {
        mShutterButton = shutterButton;
    }

    public void setFlashModeButton(CameraFlashButton flashModeButton) {
        mFlashButton = flashModeButton;
    }

    public void setPictureCallback(OnPhotoTakenListener pictureCallback) {
        mPictureCallback = pictureCallback;
    }

    /**
     * Detaches every child view but leaves the camera open; disposeCamera is what releases it.
     */
    public void destroyCamera() {
        this.removeAllViews();
    }

    /**
     * Both buttons must be set before this is called, because disposeCamera and the steps below
     * dereference them. If the camera cannot be opened, nothing is added and the buttons keep
     * their current state.
     */
    public void initCamera() {
        // Releases any camera from an earlier call first, since only one client can hold the
        // camera at a time.
        disposeCamera();

        if (safeCameraOpen()) {
            Camera.Parameters params = mCamera.getParameters();
            CameraParamsHelper.updateCameraParams(params);

            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);

            mSurfaceView.setPreviewSize(params.getPreviewSize());

            // addView throws when the child already has a parent, so on a repeated init the
            // surface is detached before being re-added.
            if (mSurfaceView.getParent() != null)
                removeView(mSurfaceView);
            if (mSurfaceView != null)
                addView(mSurfaceView);
            addView(mFocusView);

            // Rotates the preview image 90 degrees clockwise for a portrait layout; this affects
            // the display only, not the captured JPEG.
            mCamera.setDisplayOrientation(90);

            // This list can be null on devices without flash support, which
            // isFlashModeUpdateEnabled checks before any flash change.
            mFlashModes = params.getSupportedFlashModes();
            mCamera.setParameters(params);


            mShutterButton.setVisibility(VISIBLE);
            mFlashButton.setVisibility(VISIBLE);
            mShutterButton.setOnClickListener(this);
            mFlashButton.setOnClickListener(this);

            // Before Honeycomb, a preview surface had to be declared as a push-buffer surface, or
            // setPreviewDisplay would fail.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            // The listener is created and enabled on a short-lived thread that ends right after
            // enable(); disposeCamera joins this thread, so the listener field is assigned before
            // it is checked there.
            mOrientationListenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mOrientationEventListener = new CameraOrientationEventListener(getContext(), CameraPreview.this);
                    mOrientationEventListener.enable();
                }
            });

            mOrientationListenerThread.start();


            Log.d(TAG, "Camera initialized");
        }
    }

    /**
     * Returns true only when Camera.open yields a camera, which is null on devices with no
     * back-facing camera. Any exception, such as the camera being held by another client, is shown
     * as a toast and reported as false.
     */
    private boolean safeCameraOpen() {
        boolean qOpened = false;

        try {
            mCamera = Camera.open();
            qOpened = (mCamera != null);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                String message = ErrorsFabric.getErrorString(getContext(), new JustThrowable(ErrorsFabric.CAMERA_NOT_AVAILABLE));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        return qOpened;
    }

    @Override
    public void onClick(View view) {
        if (mCamera == null) {
            Log.e(TAG, "Camera has not been initialized till button click");
            Crashlytics.log("Camera has not been initialized till button click");
        } else {
            try{
                switch (view.getId()) {
                    case R.id.btn_camera_shutter:
                        autoFocus(mTakePictureFocusCallback);
                        break;
                    case R.id.btn_camera_flash:
                        updateFlashMode();
                        break;
                    default:
                        Log.d(TAG, "on Screen click!");
                        autoFocus(mPreviewFocusCallback);
                        break;
                }
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Applies the button's selected mode only when the camera lists it as supported; an
     * unsupported mode is ignored and the current camera setting stays.
     */
    private void updateFlashMode() {
        if (isFlashModeUpdateEnabled()) {
            String flashMode = mFlashButton.getFlashMode();
            Log.d(TAG, "Selected flash mode: " + flashMode);
            if (mFlashModes.contains(flashMode)) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(mFlashButton.getFlashMode());
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Guards against each piece of state that disposeCamera clears or that the device may lack; it
     * logs the first missing one and returns false.
     */
    private boolean isFlashModeUpdateEnabled() {
        if (mCamera == null) {
            Crashlytics.log("Cannot update flash mode cause camera = null");
            Log.w(TAG, "Cannot update flash mode cause camera = null");
            return false;
        }

        if (mFlashButton == null) {
            Crashlytics.log("Cannot update flash mode cause flashButton = null");
            Log.w(TAG, "Cannot update flash mode cause flashButton = null");
            return false;
        }

        if (mFlashModes == null) {
            Crashlytics.log("Cannot update flash mode cause flashModes = null");
            Log.w(TAG, "Cannot update flash mode cause flashModes = null");
            return false;
        }

        if (mFlashModes.size() == 0) {
            Crashlytics.log("Cannot update flash mode cause flashModes size = 0");
            Log.w(TAG, "Cannot update flash mode cause flashModes size = 0");
            return false;
        }

        return true;
    }

    /**
     * Runs once the surface exists. Attaching the display here, rather than in initCamera, ensures
     * the holder has a surface, and the flash button's mode is re-applied to the freshly opened
     * camera.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "Surface created!");
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                updateFlashMode();
            } else {
                String message = ErrorsFabric.getErrorString(getContext(), new JustThrowable(ErrorsFabric.CAMERA_NOT_AVAILABLE));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            String message = ErrorsFabric.getErrorString(getContext(), new JustThrowable(ErrorsFabric.CAMERA_NOT_AVAILABLE));
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Camera parameters such as preview size cannot change while a preview runs. So the preview is
     * stopped, the parameters are reapplied and the surface is resized to match. The preview then
     * restarts and a focus pass begins.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "Surface changed: [w: " + w + ", h: " + h + "]");
        if (mCamera == null) {
            Log.e(TAG, "camera == null");
            return;
        }

        if (mHolder.getSurface() == null) {
            Log.e(TAG, "surface == null");
            return;
        }

        // stopPreview can throw if no preview was running, for example on the first change after
        // creation; this is logged and the restart goes on.
        try {
            mCamera.stopPreview();
            safeToTakePicture = false;
        } catch (Exception e) {
            Log.w(TAG, "WARNING ahead");
            e.printStackTrace();
        }

        Camera.Parameters params = mCamera.getParameters();
        CameraParamsHelper.updateCameraParams(params);
        mSurfaceView.setPreviewSize(params.getPreviewSize());
        mCamera.setParameters(params);
        mCamera.startPreview();
        safeToTakePicture = true;
        autoFocus(mPreviewFocusCallback);
    }

    /**
     * Only stops the preview and removes the overlay; the camera stays open until disposeCamera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        removeView(mFocusView);
        if (mCamera != null)
            mCamera.stopPreview();
    }

    /**
     * Resets the overlay to its unfocused look and shows it before focusing; the outcome is
     * reported through the callback passed in.
     */
    private void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            mFocusView.setFocused(false);
            mFocusView.setVisibility(VISIBLE);
            mCamera.autoFocus(callback);
        }
    }

    /**
     * Disabling also drops the layout's own click listener, so taps on the preview cannot start a
     * second focus pass while a capture is in progress.
     */
    private void setControlsEnabled(boolean enabled) {
        mShutterButton.setEnabled(enabled);
        mFlashButton.setEnabled(enabled);
        super.setOnClickListener(enabled ? this : null);
    }

    /**
     * The preview is stopped before release. The camera field is then nulled, so onClick and the
     * surface callbacks see that no camera is open. Clearing mFlashModes makes
     * isFlashModeUpdateEnabled reject flash changes until the next initCamera.
     */
    public void disposeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        if (mOrientationListenerThread != null) {
            try {
                mOrientationListenerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        if (mOrientationEventListener != null && mOrientationListenerThread != null) {
            mOrientationEventListener.disable();
            mOrientationListenerThread.interrupt();
        }

        mFocusView.setFocused(false);
        mFlashModes = null;
        mShutterButton.setOnClickListener(null);
        mFlashButton.removeOnClickListener();
        if (mFocusView != null && mFocusView.getParent() != null)
            removeView(mFocusView);

        Log.d(TAG, "Disposed");
    }

    // AutoFocus

    @Override
    public void onAutoFocusSuccessfully(final boolean needToCapturePhoto) {
        mFocusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // intentionally empty
            }
        }, FOCUS_VIEW_DISAPPEARANCE_DELAY);

        // A picture is taken only for the shutter handler while a preview is live; the flag is
        // cleared right away, so a second success arriving before the preview restarts cannot
        // trigger another capture. A focus-only success re-enables the controls.
        if (needToCapturePhoto && safeToTakePicture) {
            setControlsEnabled(false);
            mCamera.takePicture(mShutterCallback, null, mInternalPictureCallback);
            safeToTakePicture = false;
        } else {
            setControlsEnabled(true);
        }
    }

    // restarts autofocus with the same handler
    @Override
    public void onAutoFocusNeedToTryOneMoreTime(AutoFocusHandler handler) {
        // Reusing the same handler keeps the shutter or preview path of the original attempt, so a
        // retried shutter focus still captures on success.
        autoFocus(handler);
        mFocusView.setFocused(false);
    }

    @Override
    public void onAutoFocusFail() {
        // Re-enables the controls after telling the user, so that they can tap or press the
        // shutter again.
        Toast.makeText(getContext(), R.string.toast_cant_focus, Toast.LENGTH_LONG).show();
        mFocusView.setFocused(false);
        setControlsEnabled(true);
    }

    @Override
    public void changeFocusViewState(boolean success) {
        mFocusView.setFocused(success);
    }

    /**
     * Gives a power-of-two step relative to the surface size, then doubles it. For example, an
     * outHeight of 3264 and an outWidth of 2448 against a 1280x720 surface gives halves of 1632
     * and 1224. One loop pass sets the step to 2, then 816 is not above 1280 so the loop stops,
     * and 4 is returned. An image no larger than the surface returns 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.d(TAG, "height real:req =" + height + ":" + mSurfaceView.getHeight());
        Log.d(TAG, "width real:req =" + width + ":" + mSurfaceView.getWidth());

        if (height > mSurfaceView.getHeight() || width > mSurfaceView.getWidth()) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > mSurfaceView.getHeight()
                    && (halfWidth / inSampleSize) > mSurfaceView.getWidth()) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize * 2;
    }

    /**
     * Decodes twice: first only the bounds, to choose the sample size, then the pixels. The result
     * is rotated by the degree that matches the cached mExifRotation.
     */
    private Bitmap decodeSampledBitmapFromData(byte[] data) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;


        float degree = getDegree(mExifRotation);
        Bitmap originBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap rotatedBitmap = rotateBitmap(originBitmap, degree);

        if (originBitmap != null && !originBitmap.isRecycled())
            originBitmap.recycle();

        return rotatedBitmap;
    }

    /**
     * Turns EXIF orientation codes into clockwise degrees: 6 gives 90, 3 gives 180 and 8 gives
     * 270; any other code, including 1, gives 0.
     */
    public float getDegree(int exifOrientation) {
        float degree = 0;
        switch (exifOrientation) {
            case 8:
                degree = 270;
                break;
            case 3:
                degree = 180;
                break;
            case 6:
                degree = 90;
                break;
        }
        return degree;
    }

    /**
     * With a zero angle or a null bitmap, the input is returned unchanged; otherwise a new
     * filtered bitmap is rotated about its origin, with width and height swapped for 90 and 270.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.preRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    @Override
    public void onOrientationChange(int newDeviceOrientation) {
        Log.d(TAG, "new orientation " + newDeviceOrientation);
        mOrientation = newDeviceOrientation;
    }

    // maps the current device orientation to an EXIF orientation value
    private int calcExifRotation() {
        Camera.Parameters p = mCamera.getParameters();
        Log.d(TAG, "camera orientation = "+ p.get("orientation"));
        Log.d(TAG, "camera rotation = "+p.get("rotation"));
        // For example, an orientation of 2 gives EXIF 8, which getDegree turns into 270 degrees;
        // unexpected values fall back to 6, the same as orientation 1.
        switch (mOrientation) {
            case 1:
                mExifRotation = 6;
                break;
            case 2:
                mExifRotation = 8;
                break;
            case 3:
                mExifRotation = 1;
                break;
            case 4:
                mExifRotation = 3;
                break;
            default:
                mExifRotation = 6;
                break;
        }
        return mExifRotation;
    }
}
