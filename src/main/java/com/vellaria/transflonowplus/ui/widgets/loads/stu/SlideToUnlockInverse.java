/*
 * Mirror of SlideToUnlock whose thumb starts and resets at the right end and completes when
 * dragged to the left. It overrides the start position, hit test, label fade and release
 * threshold, and keeps the base touch routing.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

/**
 * Custom View for slide to unlock inverse
 */
public class SlideToUnlockInverse extends SlideToUnlock {

    public SlideToUnlockInverse(Context context) {
        super(context);
    }

    public SlideToUnlockInverse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideToUnlockInverse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void reset() {
        setProgress(getMax());
    }

    @Override
    protected int getInitialProgress(SeekBar from) {
        return getMax();
    }

    /**
     * With the thumb at the right end, a press left of the width minus the thumb width misses it:
     * for a width of 600 and a thumb of 120, x below 480 blocks the gesture.
     */
    @Override
    protected boolean onMotionEventActionDown(MotionEvent event) {
        // here we return true if thumb click is not pressed
        return event.getX() < getWidth() - getThumbWidth();
    }

    /**
     * The label fades as the thumb moves left: progress 100 gives alpha 1, 75 gives 0.5 and 50
     * gives 0.
     */
    @Override
    protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // changes alpha according to progress only for right slides
        setLabelAlpha(1 - (100 - progress) * 0.02f);
    }

    /**
     * Integer progress of 16 or more springs back to 100, and 15 or less completes and notifies
     * the listener.
     */
    @Override
    protected void onSeekBarStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() > 15.75) {
            // move back
            ObjectAnimator anim = ObjectAnimator.ofInt(
                    seekBar,
                    "progress",
                    100);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime));
            anim.start();
        } else {
            notifyListener();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
