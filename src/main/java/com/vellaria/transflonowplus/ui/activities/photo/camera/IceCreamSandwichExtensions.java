/*
 * Static helpers that gate camera focus features on the platform version. Continuous autofocus is
 * reported as unsupported, so setContinuousAutoFocus leaves the parameters untouched. The maximum
 * number of focus areas is read through reflection, with 0 as the fallback.
 */
package com.vellaria.transflonowplus.ui.activities.photo.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.Method;

public class IceCreamSandwichExtensions {

	public static boolean isIceCreamSandwichOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isContinuousAutoFocusSupported() {
		// Continuous auto focus is always disabled
		return (false);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void setContinuousAutoFocus(Camera.Parameters parameters) {
		if (isContinuousAutoFocusSupported() == true) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
	}

	/**
	 * A device older than Ice Cream Sandwich yields 0, and so does any reflection or camera
	 * failure, which is only printed to standard output.
	 */
	public static int getMaxNumFocusAreas(Camera camera) {
		int numMaxFocusAreas = 0;
		if (IceCreamSandwichExtensions.isIceCreamSandwichOrLater() == true) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				Method method = parameters.getClass().getMethod("getMaxNumFocusAreas");
				if (method != null) {
					numMaxFocusAreas = (int) method.invoke(parameters);
				}
			}
			catch (Exception ex) {
				System.out.println("getMaxNumFocusAreas() -> " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
			}
		}

		return (numMaxFocusAreas);
	}
}
