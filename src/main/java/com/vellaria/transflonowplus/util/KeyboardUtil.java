package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

@SuppressWarnings("ConstantConditions")
public class KeyboardUtil {

    /** milliseconds to wait before showing keyboard */
    private static final int SHOW_KEYBOARD_DELAYED_TIME = 10;

    /**
     * Shows virtual keyboard. Attention! Keyboard might not appear if you call it medially after fragment commit.
     * Invoke it with delay or from onCreate method.
     *
     * @param context - current activity's context
     * @param view    - view to be shown keyboard from
     */
    public static void showKeyboard(final Context context, final View view) {
        // A null context or view makes this a silent no-op.
        if (context == null || view == null) {
            return;
        }
        // The input service is looked up from the application context, not the activity.
        final Context appContext = context.getApplicationContext();
        // The short delay lets a freshly committed view attach and take focus before the keyboard
        // is requested.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                assert appContext != null;
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles, so calling it while the keyboard is already shown can hide it.
                // SHOW_FORCED keeps it up until it is hidden explicitly.
                imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, SHOW_KEYBOARD_DELAYED_TIME);

    }

    /**
     * Hides virtual keyboard
     *
     * @param context - current activity's context
     * @param view    - view to be hide keyboard from
     */
    public static void hideKeyboard(Context context, final View view) {
        if (context == null || view == null) {
            return;
        }
        // The token is read now, before the delay. The view may be detached by the time the task
        // runs.
        final IBinder windowToken = view.getWindowToken();
        final Context appContext = context.getApplicationContext();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearFocus();
                assert appContext != null;
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }, SHOW_KEYBOARD_DELAYED_TIME);
    }
}
