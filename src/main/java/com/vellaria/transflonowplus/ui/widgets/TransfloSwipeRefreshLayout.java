package com.vellaria.transflonowplus.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.vellaria.transflonowplus.util.Log;

/**
 * The class helps us specify which views should trigger the "refresh".
 * <br><br>Call {@link #setPullableIds(int...)} passing in the resource ids of the pullable views;
 * the first of them found in the layout decides whether the child can scroll up.
 */
public class TransfloSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final String TAG = Log.getNormalizedTag(TransfloSwipeRefreshLayout.class);
    /**
     * The array stays empty until setPullableIds is called. While it is empty, the loop finds
     * nothing and the method returns true.
     */
    private int[] pullableIds = new int[0];

    public TransfloSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TransfloSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullableIds(int... ids) {
        // The order of the ids matters, because the first id that resolves to a view decides the
        // result.
        this.pullableIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        // The method returns as soon as it finds a view, so later ids are never checked.
        for(int id : pullableIds) {
            View v = findViewById(id);
            if (v != null) {
                if (Build.VERSION.SDK_INT < 14) {
                    if (v instanceof AbsListView) {
                        AbsListView absListView = (AbsListView) v;
                        // An empty list counts as being at the top. A list counts as scrolled when
                        // its first visible item is past position 0 or its first child sits above
                        // the top padding.
                        return absListView.getChildCount() > 0
                                && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                                .getTop() < absListView.getPaddingTop());
                    } else if (v instanceof ScrollView) {
                        Log.d(TAG, "ScrollView !!!!");
                        ScrollView scrollView = (ScrollView) v;
                        return scrollView.getScrollY() > 0;
                    } else {
                        return super.canChildScrollUp();
                    }

                } else {
                    // A direction of -1 asks whether the view can still scroll toward its top. A
                    // true result stops the pull-to-refresh.
                    return ViewCompat.canScrollVertically(v, -1);
                }
            }
        }
        // No pullable view found: report scrollable so the refresh gesture stays disabled.
        return true;
    }
}
