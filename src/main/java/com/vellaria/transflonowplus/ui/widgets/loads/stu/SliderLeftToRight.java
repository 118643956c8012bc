/*
 * Left-to-right slider that uses the pickup layout and a thumb built by
 * DrawableUtils.getThumbBackground from the pickup normal and pressed layouts and the label text.
 * All touch, fade and completion behavior is inherited from SlideToUnlock.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.stu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.DrawableUtils;

/**
 * Slide to pickup action
 */
public class SliderLeftToRight extends SlideToUnlock {
    public SliderLeftToRight(Context context) {
        super(context);
    }

    public SliderLeftToRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderLeftToRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_slide_to_pickup;
    }

    /**
     * The TypedArray is ignored, so the XML thumb attribute has no effect and the null that
     * setSliderLabel passes is never touched.
     */
    @Override
    protected Drawable getThumbDrawable(TypedArray from, String sliderLabel) {
        return DrawableUtils.getThumbBackground(getContext(),
                R.layout.slider_thumb_with_text_pickup_normal,
                R.layout.slider_thumb_with_text_pickup_pressed,
                sliderLabel);
    }
}
