package com.vellaria.transflonowplus.ui.widgets.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.vellaria.transflonowplus.ui.widgets.loads.tiv.TouchImageView;
import com.vellaria.transflonowplus.ui.widgets.photo.easing.Cubic;

/**
 * Zoomable photo view of the scan screens. Besides pinch zoom and pan it can show a bitmap turned
 * by a rotation and zoom in, animated, onto the image's top-left corner to check its focus.
 */
public class ImageViewTouch extends TouchImageView {

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageBitmapReset(bitmap, 0, reset);
    }

    /**
     * @param rotation degrees the bitmap is shown turned by
     * @param reset    true shows it fitted, false keeps the current zoom and pan
     */
    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        mRotation = rotation;
        float[] kept = new float[9];
        mSuppMatrix.getValues(kept);
        setImageBitmap(bitmap);
        if (!reset) {
            mSuppMatrix.setValues(kept);
            applyMatrix();
        }
    }

    public void clear() {
        setImageDrawable(null);
    }

    /**
     * Zooms from the current zoom to scale over durationMs, easing out, keeping the image's
     * top-left corner at the view's top-left corner.
     */
    public void zoomToUpperLeft(final float scale, final float durationMs) {
        final long startTime = SystemClock.uptimeMillis();
        final float startScale = getScale();
        post(new Runnable() {
            @Override
            public void run() {
                long time = SystemClock.uptimeMillis() - startTime;
                float current = time >= durationMs ? scale : Cubic.easeOut(time, startScale, scale - startScale, durationMs);
                zoomUpperLeft(current);
                if (time < durationMs) {
                    postOnAnimation(this);
                }
            }
        });
    }

    private void zoomUpperLeft(float scale) {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        mSuppMatrix.setScale(scale, scale);
        mBaseMatrix.mapRect(rect);
        mSuppMatrix.mapRect(rect);
        mSuppMatrix.postTranslate(-rect.left, -rect.top);
        applyMatrix();
    }
}
