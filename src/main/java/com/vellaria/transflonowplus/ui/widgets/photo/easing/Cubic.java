/*
 * Computes a cubic ease-out value that starts at start when time is 0 and reaches start plus end
 * when time equals duration.
 */
package com.vellaria.transflonowplus.ui.widgets.photo.easing;

/**
 * Cubic easing
 */
public class Cubic {

    public static float easeOut (float time, float start, float end, float duration) {
        time /= duration;
        time --;

        return end * (time * time * time + 1) + start;
    }

}
