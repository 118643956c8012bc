/*
 * Right-to-left slider: it inherits SlideToUnlockInverse, so the thumb starts at the right end and
 * completes near the left. It supplies the drop-off layout and a thumb built from the drop-off
 * normal and pressed layouts plus the label text.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.DrawableUtils;

/**
 * Slide to drop off action
 */
public class SliderRightToLeft extends SlideToUnlockInverse {
    public SliderRightToLeft(Context context) {
        super(context);
    }

    public SliderRightToLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderRightToLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_slide_to_dropoff;
    }

    /**
     * Ignores the TypedArray, so the XML thumb attribute is unused and setSliderLabel's null
     * argument is harmless here.
     */
    @Override
    protected Drawable getThumbDrawable(TypedArray from, String sliderLabel) {
        return DrawableUtils.getThumbBackground(getContext(),
                R.layout.slider_thumb_with_text_dropoff_normal,
                R.layout.slider_thumb_with_text_dropoff_pressed,
                sliderLabel);
    }
}
