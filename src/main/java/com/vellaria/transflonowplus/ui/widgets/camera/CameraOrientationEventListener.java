package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.vellaria.transflonowplus.util.Log;

/**
 * Turns sensor degrees into orientation codes 1 to 4. The mapping is shifted when the display
 * rotation is not ROTATION_0.
 */
public class CameraOrientationEventListener extends OrientationEventListener {

	private static final String TAG = Log.getNormalizedTag(CameraOrientationEventListener.class);

    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    private final Display mDisplay;

    private OrientationCallback mCallback;

    public interface OrientationCallback {
        /**
         * This method will be called every time the device orientation is reported
         *
         * @param orientation The orientation code (1 to 4)
         */
        void onOrientationChange(int orientation);
    }

    public CameraOrientationEventListener(Context context, OrientationCallback callback) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mCallback = callback;
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // Starts from the last code; every reading, including ORIENTATION_UNKNOWN, matches one of
        // the ranges below.
        int orientation = mOrientation;

        // Rotated display: 225 to 314 maps to 2, 135 to 224 maps to 4, 45 to 134 maps to 1, and
        // anything else maps to 3. At ROTATION_0, the same ranges give 3, 2, 4 and 1.
        if (mDisplay.getOrientation() != Surface.ROTATION_0) {
			// Maps the sensor rotation (in degrees) to an orientation code, depending on
			// whether the display is rotated or not
			if (rotation < 315 && rotation >= 45) {
				if (rotation < 315 && rotation >= 225) {
					if (orientation != 2) {
						orientation = 2;
					}
				} else if (rotation < 225 && rotation >= 135) {
					if (orientation != 4) {
						orientation = 4;
					}
				} else if (rotation < 135 && rotation >= 45) {
					if (orientation != 1) {
						orientation = 1;
					}
				}
			} else {
				// Also reached for ORIENTATION_UNKNOWN, since it is below 45, so a flat device
				// reports 3 here and 1 in the other branch.
				if (orientation != 3) {
					orientation = 3;
				}
			}
        } else {
			if (rotation < 315 && rotation >= 45) {
				if (rotation < 315 && rotation >= 225) {
					if (orientation != 3) {
						orientation = 3;
					}
				} else if (rotation < 225 && rotation >= 135) {
					if (orientation != 2) {
						orientation = 2;
					}
				} else if (rotation < 135 && rotation >= 45) {
					if (orientation != 4) {
						orientation = 4;
					}
				}
			} else {
				if (orientation != 1) {
					orientation = 1;
				}
			}
        }

        // Called on every sensor report, even when the code has not changed.
        changeOrientation(orientation);
    }

    private void changeOrientation(int orientation) {
        mOrientation = orientation;

        if (mCallback != null) {
            mCallback.onOrientationChange(orientation);
        }
    }
}
