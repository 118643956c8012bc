/*
 * Lays out a content view filling the whole area and a panel whose top follows a slide offset, and
 * moves that panel with a ViewDragHelper. A drag may start only on the panel's top strip; the
 * helper's callback clamps each new top between the expanded and collapsed positions and turns it
 * back into mSlideOffset, which onLayout reuses and the listener hears. On release the panel
 * settles to a rest point, computeScroll drives that animation, and the idle state reports which
 * rest point was reached. onMeasure picks the panel, so it must run before layout or touch
 * handling.
 */
package com.vellaria.transflonowplus.ui.widgets.loads;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;

/**
 * Holds two children: the main content, which fills the layout, and a panel drawn over its bottom.
 * Collapsed, only the panel's top strip (panel height) shows; dragging that strip moves the panel
 * up to the anchor point or fully expanded, and the listener hears where it settles.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        /**
         * @param slideOffset 0 when collapsed, 1 when expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Converted to pixels with the display density when no attribute is set, e.g. density 2 gives
     * 136 px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final float DEFAULT_ANCHOR_POINT = 0.5f;

    /**
     * Pixel height of the strip still visible when collapsed; also the only area where a drag can
     * start.
     */
    private final int mPanelHeight;
    /**
     * Slide offset, between 0 (collapsed) and 1 (expanded), where the panel may also rest.
     */
    private final float mAnchorPoint;
    private final ViewDragHelper mDragHelper;
    private PanelSlideListener mPanelSlideListener;
    private View mPanel;
    /**
     * Written by onViewPositionChanged and read by onLayout, so a relayout keeps the panel where
     * it was dragged; starting at 0 means the first layout shows it collapsed.
     */
    private float mSlideOffset;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean mDragAllowed;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        mPanelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_sulPanelHeight,
                (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density));
        mAnchorPoint = a.getFloat(R.styleable.SlidingUpPanelLayout_sulAnchorPoint, DEFAULT_ANCHOR_POINT);
        a.recycle();
        mDragHelper = ViewDragHelper.create(this, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the second child is the panel; any further children are measured at full size, laid
        // out at top 0 and never dragged.
        mPanel = getChildCount() > 1 ? getChildAt(1) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Full height is the default, used for the content and for a MATCH_PARENT panel.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int lpHeight = child.getLayoutParams().height;
            if (child == mPanel && lpHeight >= 0) {
                // A fixed panel height is capped at the layout height, e.g. 2000 in a 1600 px
                // layout gives 1600.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, height), MeasureSpec.EXACTLY);
            } else if (child == mPanel && lpHeight == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // topForOffset reads the panel's measured height, so it is only called for the panel.
            int top = child == mPanel ? topForOffset(mSlideOffset) : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int collapsedTop() {
        return getMeasuredHeight() - mPanelHeight;
    }

    private int slideRange() {
        return Math.max(0, mPanel.getMeasuredHeight() - mPanelHeight);
    }

    /**
     * E.g. layout 1600, strip 68, panel 800: collapsed top 1532, range 732, offset 0.5 gives 1166,
     * offset 1 gives 800 with the panel's bottom on the layout's bottom.
     */
    private int topForOffset(float offset) {
        return collapsedTop() - (int) (offset * slideRange());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the panel's top strip drags it, so the panel's own content keeps its scrolling.
            int y = (int) ev.getY();
            mDragAllowed = mPanel != null && y >= mPanel.getTop() && y < mPanel.getTop() + mPanelHeight;
        }
        if (!mDragAllowed) {
            // Clears helper state, so a gesture outside the strip can't leave a stale capture
            // behind.
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragAllowed) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // True while a settle animation is still moving the panel; the posted frame calls
        // computeScroll again.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mPanel;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded position (smallest top) and the collapsed one.
            return Math.max(topForOffset(1), Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // Inverts topForOffset, e.g. top 1166 gives (1532 - 1166) / 732 = 0.5; a panel no
            // taller than the strip has range 0 and stays at offset 0.
            mSlideOffset = range == 0 ? 0 : (float) (collapsedTop() - top) / range;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            }
        }

        /**
         * A fling goes to the next rest point (collapsed, anchored, expanded) in its direction;
         * a slow release goes to the nearest one.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // E.g. offset 0.3, anchor 0.5, upward fling: target starts at 1 and drops to 0.5.
            // Released still at 0.7: 0.5 is nearer than 0 or 1, so it is chosen.
            float[] stops = {0f, mAnchorPoint, 1f};
            float target = yvel < 0 ? 1f : 0f;
            for (float stop : stops) {
                if (yvel < 0 && stop > mSlideOffset && stop < target
                        || yvel > 0 && stop < mSlideOffset && stop > target
                        || yvel == 0 && Math.abs(stop - mSlideOffset) < Math.abs(target - mSlideOffset)) {
                    target = stop;
                }
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            // Starts the computeScroll loop that animates the settle.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || mPanelSlideListener == null) {
                return;
            }
            // With a zero slide range the expanded and collapsed tops coincide, and this first
            // test reports collapsed.
            if (mPanel.getTop() >= collapsedTop()) {
                mPanelSlideListener.onPanelCollapsed(mPanel);
            } else if (mPanel.getTop() <= topForOffset(1)) {
                mPanelSlideListener.onPanelExpanded(mPanel);
            } else {
                mPanelSlideListener.onPanelAnchored(mPanel);
            }
        }
    }
}
