/*
 * Left-to-right slider that keeps SlideToUnlock's default layout and behavior, and only replaces
 * the thumb with one built from the start normal and pressed layouts and the label text.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.DrawableUtils;

/**
 * Slide to start action
 */
public class SliderToStart extends SlideToUnlock {
    public SliderToStart(Context context) {
        super(context);
    }

    public SliderToStart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderToStart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The TypedArray is never read, so setSliderLabel can pass null and the XML thumb attribute is
     * unused.
     */
    @Override
    protected Drawable getThumbDrawable(TypedArray from, String sliderLabel) {
        return DrawableUtils.getThumbBackground(getContext(),
                R.layout.slider_thumb_with_text_start_normal,
                R.layout.slider_thumb_with_text_start_pressed,
                sliderLabel);
    }
}
