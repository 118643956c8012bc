package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.vellaria.transflonowplus.R;

/**
 * Camera screen widget: a {@link CameraPreview} with its shutter and flash buttons. The buttons are
 * handed to the preview at construction, since the preview uses them from initCamera on.
 */
public class CameraView extends FrameLayout {

    private CameraPreview mPreview;

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_camera_view, this, true);
        mPreview = (CameraPreview) findViewById(R.id.camera_preview);
        mPreview.setShutterButton((ImageButton) findViewById(R.id.btn_camera_shutter));
        mPreview.setFlashModeButton((CameraFlashButton) findViewById(R.id.btn_camera_flash));
    }

    public void initCamera() {
        mPreview.initCamera();
    }

    /**
     * Releases the camera; initCamera opens it again.
     */
    public void disposeCamera() {
        mPreview.disposeCamera();
    }

    public void destroyCamera() {
        mPreview.destroyCamera();
    }

    /**
     * @param listener gets each captured photo; null stops the delivery
     */
    public void setOnCameraViewCallbacks(OnPhotoTakenListener listener) {
        mPreview.setPictureCallback(listener);
    }
}
