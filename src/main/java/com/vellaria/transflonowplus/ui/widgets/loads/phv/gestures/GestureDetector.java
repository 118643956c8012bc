/*
 * Defines a touch detector that takes MotionEvents through onTouchEvent, reports gestures to the
 * listener given to setOnGestureListener, and says whether a scale is in progress.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.phv.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);
}
