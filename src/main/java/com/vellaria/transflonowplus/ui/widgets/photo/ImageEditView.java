package com.vellaria.transflonowplus.ui.widgets.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.images.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Shows a photo with the frame to crop it to: four corners the user can drag. The corners are kept
 * as fractions (0..1) of the image's width and height, in the order top-left, top-right,
 * bottom-right, bottom-left, so that drawing them in turn outlines the frame.
 */
public class ImageEditView extends ImageView {

    private static final String TAG = Log.getNormalizedTag(ImageEditView.class);

    private final float[][] mPoints = {{0f, 0f}, {1f, 0f}, {1f, 1f}, {0f, 1f}};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mHandleRadius;
    private int mActiveCorner = -1;
    private boolean mCornerPointsMoved;

    public ImageEditView(Context context) {
        this(context, null);
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        mHandleRadius = 12 * getResources().getDisplayMetrics().density;
        mPaint.setColor(getResources().getColor(R.color.blue_default));
        mPaint.setStrokeWidth(mHandleRadius / 4);
    }

    /**
     * Shows the image file at filePath, sub-sampled to the screen size.
     */
    public void setImageFromUrl(String filePath) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        try {
            setImageBitmap(ImageLoader.loadFromUri(getContext(), Uri.fromFile(new File(filePath)).toString(), max, max));
        } catch (IOException e) {
            Log.e(TAG, "Cannot load image " + filePath, e);
        }
    }

    /**
     * @param points the frame as Quadrangle.getPoints gives it: top-left, top-right, bottom-right,
     *               bottom-left, each {x, y} as fractions of the image size
     */
    public void setOffsetPoints(float[][] points) {
        for (int i = 0; i < 4; i++) {
            mPoints[i][0] = points[i][0];
            mPoints[i][1] = points[i][1];
        }
        invalidate();
    }

    /**
     * @return a copy of the corners: top-left, top-right, bottom-right, bottom-left, each {x, y}
     */
    public float[][] getOffsetPoints() {
        float[][] points = new float[4][];
        for (int i = 0; i < 4; i++) {
            points[i] = mPoints[i].clone();
        }
        return points;
    }

    /**
     * @return true once the user has dragged a corner
     */
    public boolean getCornerPointsMoved() {
        return mCornerPointsMoved;
    }

    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getImageRect();
        mPath.reset();
        for (int i = 0; i < 4; i++) {
            float x = rect.left + mPoints[i][0] * rect.width();
            float y = rect.top + mPoints[i][1] * rect.height();
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, mHandleRadius, mPaint);
        }
        mPath.close();
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getImageRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the nearest corner within a finger's reach of the touch.
                float nearest = mHandleRadius * 3;
                for (int i = 0; i < 4; i++) {
                    float distance = (float) Math.hypot(rect.left + mPoints[i][0] * rect.width() - event.getX(),
                            rect.top + mPoints[i][1] * rect.height() - event.getY());
                    if (distance < nearest) {
                        nearest = distance;
                        mActiveCorner = i;
                    }
                }
                if (mActiveCorner < 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mActiveCorner >= 0 && rect.width() > 0 && rect.height() > 0) {
                    mPoints[mActiveCorner][0] = Math.max(0f, Math.min(1f, (event.getX() - rect.left) / rect.width()));
                    mPoints[mActiveCorner][1] = Math.max(0f, Math.min(1f, (event.getY() - rect.top) / rect.height()));
                    mCornerPointsMoved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActiveCorner = -1;
                return true;
            default:
                return true;
        }
    }
}
