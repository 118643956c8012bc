/*
 * Left-to-right slider that uses the continue layout and a thumb built by
 * DrawableUtils.getThumbBackground from the move normal and pressed layouts and the label text.
 * Touch handling, label fading and completion all come from SlideToUnlock.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.DrawableUtils;

/**
 * Slide to continue action
 */
public class SlideToContinue extends SlideToUnlock {

    public SlideToContinue(Context context) {
        super(context);
    }

    public SlideToContinue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideToContinue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_slide_to_continue;
    }

    /**
     * Runs from the base constructor before this class's constructor body, so it may only use
     * state the base already provides, such as getContext(); the TypedArray is not read, so the
     * XML thumb attribute has no effect here.
     */
    @Override
    protected Drawable getThumbDrawable(TypedArray from, String sliderLabel) {
        return DrawableUtils.getThumbBackground(getContext(),
                R.layout.slider_thumb_with_text_move_normal,
                R.layout.slider_thumb_with_text_move_pressed,
                sliderLabel);
    }
}
