package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Surface for the camera preview. The preview is shown turned 90 degrees, so the surface keeps the
 * preview size's aspect ratio with width and height swapped, fitted inside the space offered.
 */
@SuppressWarnings("deprecation")
class CameraSurface extends SurfaceView {

    private Camera.Size mPreviewSize;

    public CameraSurface(Context context) {
        super(context);
    }

    public void setPreviewSize(Camera.Size previewSize) {
        mPreviewSize = previewSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (mPreviewSize != null && mPreviewSize.width > 0 && mPreviewSize.height > 0) {
            // Rotated preview: its height is the displayed width. E.g. 1280x720 in 720x1600 gives 720x1280.
            int fittedHeight = width * mPreviewSize.width / mPreviewSize.height;
            if (fittedHeight <= height) {
                height = fittedHeight;
            } else {
                width = height * mPreviewSize.height / mPreviewSize.width;
            }
        }
        setMeasuredDimension(width, height);
    }
}
