/*
 * A variant of the motion restriction overlay with its own layout and a lighter background, pinned
 * to the top of its parent at content height instead of filling it. The base constructor's init
 * calls these overrides, so the layout id and background are chosen before inflation. The slider
 * is then found inside the returned view.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.mrl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellaria.transflonowplus.R;

/**
 * Селектив блока о запрете использования ELD во время движения
 *
 */
public class MotionELDRestrictionLayout extends MotionRestrictionLayout {

    public MotionELDRestrictionLayout(Context context) {
        super(context);
    }

    public MotionELDRestrictionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionELDRestrictionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflating with this view as root and attach set returns this view itself. The top-aligned
     * params, with MATCH_PARENT width and WRAP_CONTENT height, therefore apply to this whole
     * layout.
     */
    @NonNull
    @Override
    protected View getChildViewFromLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(getLayoutResourceId(), this, true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_eld_motion_restriction;
    }

    @Override
    protected int getLayoutBackgroundResource() {
        return R.color.bg_window_blue_t_light;
    }

    /**
     * Left empty, so label changes made through the base class's setTextView have no effect on
     * this variant.
     */
    @Override
    public void setTextView(int resource) {
    }

}
