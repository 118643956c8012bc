package com.vellaria.transflonowplus.ui.widgets.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

public class CameraParamsHelper {

	private static final String TAG = Log.getNormalizedTag(CameraParamsHelper.class);

	/**
	 * The picture size must be applied first, because the preview size is chosen to match it.
	 */
	protected static void updateCameraParams(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();

		// Picture Size
		applyBestPictureSizeTo(params);

		// Preview size
		Camera.Size previewSize = calculateBestPreviewSize(params.getSupportedPreviewSizes(),
			params.getPictureSize().width, params.getPictureSize().height);

		params.setPreviewSize(previewSize.width, previewSize.height);

		//Focus
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			// Only set when AUTO is supported; otherwise the camera's current focus mode stays.
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		Log.i(TAG, "Focus mode set to: " + params.getFocusMode());

		// Picture format
		params.setPictureFormat(ImageFormat.JPEG);

		// JPEG Quality
		int jpegQuality = (int) (BehaviorHelper.getPhotoJpegCompression() * 100F);
		// A fraction scaled to setJpegQuality's percent range. For example, 0.85 gives 85, and the
		// cast drops any decimals.
		params.setJpegQuality(jpegQuality);
	}

	private static void applyBestPictureSizeTo(Camera.Parameters params) {
		List<Camera.Size> sizes = params.getSupportedPictureSizes();

		if (sizes != null) {
			Camera.Size betSize = sizes.get(0);

			for (Camera.Size size : sizes) {
				// Keeps the largest area, and the strict comparison keeps the first of equal
				// areas. For example, 4000x3000 (12,000,000) beats 3840x2160 (8,294,400).
				if (size.width * size.height > betSize.width * betSize.height) {
					betSize = size;
				}
			}

			Log.i(TAG, "Best picture size found: [w: " + betSize.width + ", h: " + betSize.height + "]");
			params.setPictureSize(betSize.width, betSize.height);
		}
	}

	/**
	 * Calculates the best preview size for the given picture size
	 *
	 * @param sizes         The list of the supported preview sizes
	 * @param pictureWidth  The width of the already calculated picture size
	 * @param pictureHeight The height of the already calculated picture size
	 * @return The {@link android.hardware.Camera.Size} of the best preview size
	 */
	public static Camera.Size calculateBestPreviewSize(List<Camera.Size> sizes,
													 int pictureWidth, int pictureHeight) {
		Camera.Size optimalSize = null;

		// For a 4000x3000 picture the target is 1.333. 640x480 (1.333) passes, and 1920x1080
		// (1.778) is skipped.
		double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) pictureWidth / pictureHeight;

		// A null list returns null.
		if (sizes == null)
			return null;

		double minDiff = Double.MAX_VALUE;

		// Try to find a size match aspect ratio and size
		for (Camera.Size size : sizes) {
			Log.d(TAG, "Preview Size = " + size.width + ";" + size.height);
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Among sizes with a close ratio, picks the height nearest the picture height. The
			// first one wins a tie.
			if (Math.abs(size.height - pictureHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - pictureHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// The second pass ignores the ratio and uses height distance alone.
			minDiff = Double.MAX_VALUE;

			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - pictureHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - pictureHeight);
				}
			}
		}

		assert optimalSize != null;
		Log.i(TAG, "Preview size found: [w: " + optimalSize.width + ", h: " + optimalSize.height + "]");

		return optimalSize;
	}
}
