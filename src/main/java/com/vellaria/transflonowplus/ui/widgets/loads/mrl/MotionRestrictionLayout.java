/*
 * Overlay that consumes touches reaching its inflated content and offers a slide-to-unlock slider,
 * whose label and description come from string resources. Each constructor runs init, which asks
 * the overridable getLayoutBackgroundResource, getChildViewFromLayout and getLayoutResourceId
 * hooks for the background and content. Subclasses such as MotionELDRestrictionLayout can
 * therefore change both without touching init. The inflated layout must contain a
 * SliderLeftToRight with id slide_to_unlock. Callers attach the unlock handler afterwards through
 * setOnUnlockListener.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.mrl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SlideToUnlock;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SliderLeftToRight;

public class MotionRestrictionLayout extends RelativeLayout {

    /**
     * Returning true consumes every touch that reaches the inflated view, so it is not passed on.
     */
    protected View.OnTouchListener mTouchInterceptor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    protected SliderLeftToRight mSlide;
    protected SlideToUnlock.OnUnlockListener mUnlockListener;

    public MotionRestrictionLayout(Context context) {
        super(context);
        init();
    }

    public MotionRestrictionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MotionRestrictionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The hooks are called from the constructor, so subclass overrides run before that subclass's
     * own field initializers. They should rely only on resources and the context.
     */
    protected void init() {
        setBackgroundResource(getLayoutBackgroundResource());

        View view = getChildViewFromLayout();
        view.setOnTouchListener(mTouchInterceptor);

        mSlide = (SliderLeftToRight) view.findViewById(R.id.slide_to_unlock);
        mSlide.setSliderLabel(getResources().getString(R.string.slide_not_driving));
        mSlide.setDescriptionLabel(getResources().getString(R.string.slidetocontinue_label_default));
        mSlide.setOnUnlockListener(mUnlockListener);
    }

    @NonNull
    protected View getChildViewFromLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(getLayoutResourceId(), this, true);
    }

    protected int getLayoutResourceId() {
        return R.layout.layout_motion_restriction;
    }

    protected int getLayoutBackgroundResource() {
        return R.color.bg_window_blue_t;
    }

    /**
     * The string resource is parsed as HTML, so markup such as bold tags shows as styling.
     * Requires tv_motion_restriction_label in the inflated layout.
     */
    public void setTextView(int resource) {
        TextView textView = ((TextView) findViewById(R.id.tv_motion_restriction_label));
        textView.setText(Html.fromHtml(getContext().getString(resource)));
    }

    public void setSliderVisibility(int visibility) {
        mSlide.setVisibility(visibility);
    }

    /**
     * Sets the listener on the slider directly. mUnlockListener is not updated.
     */
    public void setOnUnlockListener(SlideToUnlock.OnUnlockListener unlockListener) {
        mSlide.setOnUnlockListener(unlockListener);
    }

}
