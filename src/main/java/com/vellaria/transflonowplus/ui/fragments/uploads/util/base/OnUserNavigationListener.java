package com.vellaria.transflonowplus.ui.fragments.uploads.util.base;

import android.os.Bundle;

/**
 * Implemented by the host activity of a step fragment to move on to the next step.
 */
public interface OnUserNavigationListener {

    void onNext(Bundle resultExtras);
}
