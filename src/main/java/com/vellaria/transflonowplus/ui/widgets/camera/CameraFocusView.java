/*
 * Draws a square focus marker as four corner brackets centred in the view, coloured by whether
 * focus has been reached. onMeasure stores the centre from the measured spec sizes, and setFocused
 * switches the colour and asks for a redraw. Both paints use the same line width resource and
 * differ only in colour.
 */
package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vellaria.transflonowplus.R;

class CameraFocusView extends View {
	// -----------------------------------------------------------
	// Objects
	// -----------------------------------------------------------
	private Paint mFocusedPaint;
	private Paint mUnfocusedPaint;

	// -----------------------------------------------------------
	// Variables
	// -----------------------------------------------------------
	private float centerX = 0.0f;
	private float centerY = 0.0f;

	/**
	 * Half the side of the square in pixels: in a 400 by 600 view the corners sit at (100,200) and
	 * (300,400).
	 */
	private final float edgeHalf = 100.0f;
	/**
	 * Each corner arm is 45 of the 100-pixel half-edge, so each 200-pixel side keeps an open gap
	 * of 110 pixels in the middle.
	 */
	private final float cornerLineLength = 45.0f;

	private boolean mIsFocused = false;

	public CameraFocusView(Context context) {
		super(context);

		Resources res = context.getResources();

		final float width = res.getDimension(R.dimen.width_focus_line);

		mUnfocusedPaint = new Paint();
		mUnfocusedPaint.setColor(res.getColor(R.color.camera_unfocused));
		mUnfocusedPaint.setStrokeWidth(width);

		mFocusedPaint = new Paint();
		mFocusedPaint.setColor(res.getColor(R.color.camera_focused));
		mFocusedPaint.setStrokeWidth(width);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		// The paint is chosen once per draw, so all eight lines share the focused or unfocused
		// colour.
		final Paint toPaint = mIsFocused ? mFocusedPaint : mUnfocusedPaint;

		// Top-Left Corner: Horizontal Line
		canvas.drawLine(centerX - edgeHalf, centerY - edgeHalf, centerX - edgeHalf + cornerLineLength, centerY - edgeHalf, toPaint);

		// Top-Left Corner: Vertical Line
		canvas.drawLine(centerX - edgeHalf, centerY - edgeHalf, centerX - edgeHalf, centerY - edgeHalf + cornerLineLength, toPaint);

		// Bottom-Left Corner: Horizontal Line
		canvas.drawLine(centerX - edgeHalf, centerY + edgeHalf, centerX - edgeHalf + cornerLineLength, centerY + edgeHalf, toPaint);

		// Bottom-Left Corner: Vertical Line
		canvas.drawLine(centerX - edgeHalf, centerY + edgeHalf, centerX - edgeHalf, centerY + edgeHalf - cornerLineLength, toPaint);

		// Top-Right Corner: Horizontal Line
		canvas.drawLine(centerX + edgeHalf, centerY - edgeHalf, centerX + edgeHalf - cornerLineLength, centerY - edgeHalf, toPaint);

		// Top-Right Corner: Vertical Line
		canvas.drawLine(centerX + edgeHalf, centerY - edgeHalf, centerX + edgeHalf, centerY - edgeHalf + cornerLineLength, toPaint);

		// Bottom-Right Corner: Horizontal Line
		canvas.drawLine(centerX + edgeHalf, centerY + edgeHalf, centerX + edgeHalf - cornerLineLength, centerY + edgeHalf, toPaint);

		// Bottom-Right Corner: Vertical Line
		canvas.drawLine(centerX + edgeHalf, centerY + edgeHalf, centerX + edgeHalf, centerY + edgeHalf - cornerLineLength, toPaint);

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// The division is done on ints before the float assignment, so a width of 401 gives a
		// centre of 200, not 200.5.
		this.centerX = parentWidth / 2;
		this.centerY = parentHeight / 2;
	}

	public void setFocused(boolean isFocused) {
		mIsFocused = isFocused;
        // Schedules onDraw so the new colour appears; without it the marker keeps the old colour
        // until some other redraw.
        invalidate();
	}
}
