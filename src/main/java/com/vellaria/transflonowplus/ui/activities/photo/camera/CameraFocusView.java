/*
 * Draws a red focus marker made of four corner brackets and lets the user drag it around.
 * onMeasure puts the marker's center in the middle of the view. Touch down and move events replace
 * that center with the touch point and call invalidate, and onDraw then strokes the brackets
 * around the stored center. The two center coordinates are the only state these callbacks share.
 */
package com.vellaria.transflonowplus.ui.activities.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CameraFocusView extends View {
    /**
     * Marker center in view pixels: written by onMeasure and by touches, read by onDraw.
     */
    private float centerX = 0;
    private float centerY = 0;

    /**
     * Paint for every bracket stroke, red and 2 pixels wide, configured once in init.
     */
    private Paint horizontalLine;

    public CameraFocusView(Context context) {
        super(context);
        init(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor routes here, so the paint is set up before the first onDraw.
     */
    private void init(Context context) {
        horizontalLine = new Paint();
        Paint verticalLine = new Paint();

        int color = Color.RED;
        int strokeWidth = 2;
        setPaintParameters(horizontalLine, color, strokeWidth);
        setPaintParameters(verticalLine, color, strokeWidth);
    }

    private void setPaintParameters(Paint paint, int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // l is half the size of the marker square and lLine is the arm length of each corner; with
        // the center at (300, 400), the top-left corner sits at (200, 300) and its arms end at
        // (245, 300) and (200, 345).
        final float l = 100;
        final float lLine = 45;
        // Each pair of lines draws one corner as an inward horizontal arm and an inward vertical
        // arm, in the order top-left, bottom-left, top-right, bottom-right.
        canvas.drawLine(centerX - l, centerY - l, centerX - l + lLine, centerY - l, horizontalLine);
        canvas.drawLine(centerX - l, centerY - l, centerX - l, centerY - l + lLine, horizontalLine);

        canvas.drawLine(centerX - l, centerY + l, centerX - l + lLine, centerY + l, horizontalLine);
        canvas.drawLine(centerX - l, centerY + l, centerX - l, centerY + l - lLine, horizontalLine);

        canvas.drawLine(centerX + l, centerY - l, centerX + l - lLine, centerY - l, horizontalLine);
        canvas.drawLine(centerX + l, centerY - l, centerX + l, centerY - l + lLine, horizontalLine);

        canvas.drawLine(centerX + l, centerY + l, centerX + l - lLine, centerY + l, horizontalLine);
        canvas.drawLine(centerX + l, centerY + l, centerX + l, centerY + l - lLine, horizontalLine);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view receive the ACTION_MOVE events
        // that follow; up and any other action are reported as unhandled.
        boolean processed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:{
                centerX = event.getX();
                centerY = event.getY();
                // Schedules onDraw so the marker follows the finger.
                invalidate();
                break;
            }
            default:
                processed = false;
        }
        return processed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the spec sizes are used, so a later measure pass moves the marker back to the
        // middle and drops a touched position; integer division puts the center of a 301-pixel
        // width at 150.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        centerX = width/2;
        centerY = height/2;
    }
}
