package com.vellaria.transflonowplus.ui.widgets.camera;

import android.hardware.Camera;

import com.vellaria.transflonowplus.util.Log;

/**
 * Handles the result of one auto-focus request. It counts consecutive failures, asks the listener
 * to retry, and reports success or final failure to the listener.
 */
public abstract class AutoFocusHandler implements Camera.AutoFocusCallback {

	private static final String TAG = Log.getNormalizedTag(AutoFocusHandler.class);

	/**
	 * With the post-increment check, the listener gets 16 retry requests. The 17th consecutive
	 * failure is reported as a failure.
	 */
	private static final int MAX_FOCUS_ATTEMPTS = 16;
	/**
	 * Reset to 0 only when a failure is reported, so the same instance can start a new series of
	 * retries afterwards.
	 */
	private int mFocusAttempts = 0;

	protected final AutoFocusListener mListener;

	/** Interface used to notify the camera when auto-focus has ended. */
	interface AutoFocusListener {
		/**
		 * Called after every auto focus attempt to update the focus indicator
		 *
		 * @param success True if the auto focus was performed successfully
		 */
		void changeFocusViewState(boolean success);

		/**
		 * This method will be called if the auto focus was performed successfully
		 *
		 * @param needToCaptureImage Whether we should take a picture or not
		 */
		void onAutoFocusSuccessfully(boolean needToCaptureImage);

		/**
		 * This method will be called when the auto focus did not perform successfully
		 * but still we can try to focus several times before aborting
		 *
		 * @param afh This {@link com.vellaria.transflonowplus.ui.widgets.camera.AutoFocusHandler}
		 */
		void onAutoFocusNeedToTryOneMoreTime(AutoFocusHandler afh);

		/**
		 * This method will be called if we really tried to focus several times and still
		 * did not focus successfully
		 */
		void onAutoFocusFail();
	}

	/**
	 * Private, so instances come only from the nested subclasses through getAutoFocusHandler.
	 */
	private AutoFocusHandler(AutoFocusListener listener) {
		mListener = listener;
	}

	/**
	 * Returns an instance of {@link com.vellaria.transflonowplus.ui.widgets.camera.AutoFocusHandler}
	 * depending on whether we are going to take a photo or not
	 *
	 * @param needToCaptureImage If we are going to take a picture of this auto-focus call
	 * @param callback           The {@link com.vellaria.transflonowplus.ui.widgets.camera.AutoFocusHandler.AutoFocusListener} that will receive the auto-focus status
	 * @return A new instance of {@link com.vellaria.transflonowplus.ui.widgets.camera.AutoFocusHandler}
	 */
	protected static AutoFocusHandler getAutoFocusHandler(boolean needToCaptureImage,
														  AutoFocusListener callback) {
		// The subclass decides only the flag passed to onAutoFocusSuccessfully.
		return needToCaptureImage ? new TakePhotoRequestAutoFocusHandler(callback) : new ForceFocusRequestAutoFocusHandler(callback);
	}

	/** Called when stopping auto focus */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.i(TAG, "Auto focus success: " + String.valueOf(success));
		// The focus indicator is updated on every attempt, before any success, retry or failure
		// callback.
		mListener.changeFocusViewState(success);

		if (success) {
			onFocusedSuccessfully();
		} else {
			// I will only try to auto focus several times before considering the auto focus a failure
			if (mFocusAttempts++ < MAX_FOCUS_ATTEMPTS) {
				tryToFocusOneMoreTime();
			} else {
				// Cleared before notifying, so a retry started from onAutoFocusFail begins
				// counting from 0.
				mFocusAttempts = 0;
				cannotFocusOnImage();
			}
		}
	}

	/**
	 * Called when the auto-focus has been finished successfully.
	 * The call of this method depends on every specific instance of
	 * {@link com.vellaria.transflonowplus.ui.widgets.camera.AutoFocusHandler}
	 */
	protected void onFocusedSuccessfully() {
		mListener.onAutoFocusSuccessfully(false);
	}

	/** Asks the listener to perform a new auto focus attempt */
	private void tryToFocusOneMoreTime() {
		// Passes this handler so the listener can retry with it and keep the attempt count. A new
		// handler would count from 0 again.
		mListener.onAutoFocusNeedToTryOneMoreTime(this);
	}

	/** Called when we cannot auto focus. Lets the listener know about it. */
	private void cannotFocusOnImage() {
		mListener.onAutoFocusFail();
	}

	static class ForceFocusRequestAutoFocusHandler extends AutoFocusHandler {

		private ForceFocusRequestAutoFocusHandler(AutoFocusListener listener) {
			super(listener);
		}

		@Override
		protected void onFocusedSuccessfully() {
			mListener.onAutoFocusSuccessfully(false);
		}
	}

	static class TakePhotoRequestAutoFocusHandler extends AutoFocusHandler {

		private TakePhotoRequestAutoFocusHandler(AutoFocusListener listener) {
			super(listener);
		}

		@Override
		protected void onFocusedSuccessfully() {
			mListener.onAutoFocusSuccessfully(true);
		}
	}
}
