/*
 * Tracks one gesture at a time, from ACTION_DOWN to UP or CANCEL, in the down fields and a
 * VelocityTracker whose presence marks a tracked row. A sideways drag past the touch slop becomes
 * a swipe that moves and fades the row. On release a dismissed row slides off, then performDismiss
 * collapses its height; the pending lists and the counter let several dismissals overlap and
 * report together in one onDismiss call. Scroll pausing works only once makeScrollListener's
 * listener is set on the same list.
 */
package com.vellaria.transflonowplus.util.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener for a ListView that lets the user swipe a row sideways to dismiss it. A row
 * dragged past half the list's width, or flung sideways, slides out and collapses; then
 * DismissCallbacks.onDismiss gets its position. Other rows slide back into place.
 */
public class SwipeDismissListViewListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each ACTION_DOWN, and a false answer leaves the row untracked.
     * onDismiss gets positions highest first, so removing them in that order keeps the positions
     * still to remove valid.
     */
    public interface DismissCallbacks {

        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * The slop is how far a finger must move before a sideways drag becomes a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private boolean mPaused;
    private VelocityTracker mVelocityTracker;
    private View mDownView;
    private int mDownPosition = ListView.INVALID_POSITION;

    // Rows whose collapse is running; onDismiss is called once all of them have ended.
    private final List<Integer> mPendingPositions = new ArrayList<>();
    private final List<View> mPendingViews = new ArrayList<>();
    private final List<Integer> mPendingHeights = new ArrayList<>();
    /**
     * Rises when a row starts sliding out and falls when its collapse ends; a report waits until
     * it is back at zero.
     */
    private int mRunningCollapses;

    public SwipeDismissListViewListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so a short drag is dismissed only by a fast flick;
        // speeds are in pixels per second.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Swipes are ignored while the list is being scrolled.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only finger scrolling pauses swipes; a fling or idle state clears the flag.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // At least 1, so the alpha and threshold math never divides by zero before the list has
        // been laid out.
        int width = Math.max(mListView.getWidth(), 1);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                // INVALID_POSITION when the touch lands on no row, such as empty space below the
                // last one.
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                    mDownPosition = position;
                    // Children cover only the visible rows, so the child index is the adapter
                    // position minus the first visible position.
                    mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // A tracker is created only for rows that can be dismissed; later events with
                    // no tracker are ignored.
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Not consumed, so the list still sees taps and long presses.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused || mDownView == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // The drag must be mostly sideways: with a slop of 16, a move of 40 right and 15
                // down starts a swipe, because 15 is under half of 40.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Stops parent views from taking the rest of this gesture.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own handling of this gesture (pressed state, scrolling).
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Fades with distance: on a 1000-pixel-wide list a drag of 250 gives alpha
                    // 0.5, and 500 or more gives 0.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // Velocities come out in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = mVelocityTracker.getYVelocity();

                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // A drag past half the width dismisses at any speed, toward the side it was
                // dragged.
                if (Math.abs(deltaX) > width / 2f) {
                    dismiss = true;
                } else if (mMinFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= mMaxFlingVelocity
                        && Math.abs(velocityY) < Math.abs(velocityX) && mSwiping) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A fling slides the row off toward its own direction, which the check above
                    // has made equal to the drag direction.
                    toRight = velocityX > 0;
                }

                // Without a swipe nothing animates, but reset still runs.
                if (mSwiping && mDownView != null) {
                    if (dismiss) {
                        // Local copies, because reset below clears the fields long before the
                        // slide-out ends.
                        final View dismissView = mDownView;
                        final int dismissPosition = mDownPosition;
                        // Counted at the start of the slide-out, so a collapse that ends while
                        // this row still slides does not report early.
                        mRunningCollapses++;
                        dismissView.animate()
                                .translationX(toRight ? width : -width)
                                .alpha(0)
                                .setDuration(mAnimationTime)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        performDismiss(dismissView, dismissPosition);
                                    }
                                });
                    } else {
                        slideBack();
                    }
                }
                // Runs on every tracked release, so the next ACTION_DOWN starts from a clean
                // state.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping && mDownView != null) {
                    // A cancelled swipe always slides back and never dismisses.
                    slideBack();
                }
                reset();
                break;
            }
        }
        // Every other event is left unconsumed, so the list keeps its own handling.
        return false;
    }

    private void slideBack() {
        // Clearing the listener on the view's animator keeps a slide-back from running a dismiss
        // listener set earlier.
        mDownView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void reset() {
        if (mVelocityTracker != null) {
            // Returns the tracker to the pool; it must not be used afterwards.
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Collapses the row's height to zero. When the last running collapse ends, the callbacks get
     * every collapsed position, highest first, and the rows get their looks back for reuse.
     */
    private void performDismiss(final View dismissView, int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        mPendingPositions.add(dismissPosition);
        mPendingViews.add(dismissView);
        // The original height is kept, including layout constants such as wrap-content, and is
        // restored once the report is done.
        mPendingHeights.add(lp.height);

        // Shrinks from the row's measured height down to 1 pixel over the short animation time.
        ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame applies the new height and asks for a new layout, so the rows below
                // move up.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunningCollapses--;
                // Other collapses are still running, so this one waits for them.
                if (mRunningCollapses > 0) {
                    return;
                }
                // Collapses of positions 2, 7 and 4 are reported as [7, 4, 2].
                Collections.sort(mPendingPositions, Collections.<Integer>reverseOrder());
                int[] positions = new int[mPendingPositions.size()];
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = mPendingPositions.get(i);
                }
                // Called before the views are restored, so the adapter can drop the rows before
                // the views come back at full size.
                mCallbacks.onDismiss(mListView, positions);

                for (int i = 0; i < mPendingViews.size(); i++) {
                    View view = mPendingViews.get(i);
                    view.setAlpha(1f);
                    view.setTranslationX(0);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = mPendingHeights.get(i);
                    view.setLayoutParams(params);
                }
                // Emptied, so the next batch of dismissals starts from nothing.
                mPendingPositions.clear();
                mPendingViews.clear();
                mPendingHeights.clear();
            }
        });
        animator.start();
    }
}
