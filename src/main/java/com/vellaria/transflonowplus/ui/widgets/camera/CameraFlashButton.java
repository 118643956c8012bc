/*
 * Image button that cycles the camera flash through auto, on and off on each click, swaps its
 * background drawable to match, and stores the choice in Chest so it carries over to new instances
 * and state restores. The button keeps its own click handler on the base view, and the public
 * setter only records an outside listener that runs after the state has advanced. getFlashMode
 * turns the current state into the matching Camera.Parameters flash mode string.
 */
package com.vellaria.transflonowplus.ui.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;

/** {@link android.widget.ImageButton} that control how the camera's flash should trigger. */
public class CameraFlashButton extends ImageButton {

	private static final int MODE_FLASH_AUTO = 0;
	private static final int MODE_FLASH_ON = 1;
	private static final int MODE_FLASH_OFF = 2;

	/**
	 * After setState returns, this holds one of the three MODE_FLASH_ values, which getFlashMode
	 * relies on.
	 */
	private int mCurrentFlashState;

	private OnClickListener mListener;
	private OnClickListener mLocalListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			rollState();

			if (mListener != null) {
				mListener.onClick(v);
			}
		}
	};

	public CameraFlashButton(Context context) {
		super(context);
		init();
	}

	public CameraFlashButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraFlashButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Read the stored flash state
		setState(Chest.getInt(Chest.Configs.CAMERA_FLASH_STATE , MODE_FLASH_AUTO));
		// Installed through super because this class overrides setOnClickListener to store only
		// the outside listener.
		super.setOnClickListener(mLocalListener);
	}

	private void rollState() {
		// Increments first and lets setState wrap, so from off (2) the next value 3 becomes auto
		// (0).
		setState(++mCurrentFlashState);
	}

	private void setState(int state) {
		// Only values above off wrap around; a negative stored value reaches the default branch
		// and throws.
		mCurrentFlashState = (state > MODE_FLASH_OFF) ? MODE_FLASH_AUTO : state;

		switch (mCurrentFlashState) {
			case MODE_FLASH_AUTO:
				this.setBackgroundResource(R.drawable.button_camera_flash_auto);
				break;

			case MODE_FLASH_ON:
				this.setBackgroundResource(R.drawable.button_camera_flash_on);
				break;

			case MODE_FLASH_OFF:
				this.setBackgroundResource(R.drawable.button_camera_flash_off);
				break;

			default:
				throw new IllegalArgumentException("Unknown camera's flash state: " + mCurrentFlashState);
		}

		// Save the current flash state
		Chest.putInt(Chest.Configs.CAMERA_FLASH_STATE, mCurrentFlashState);
	}

	public String getFlashMode() {
		String flashMode;

		switch (mCurrentFlashState) {
			case MODE_FLASH_AUTO:
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
				break;

			case MODE_FLASH_ON:
				flashMode =Camera.Parameters.FLASH_MODE_ON;
				break;

			case MODE_FLASH_OFF:
				flashMode =Camera.Parameters.FLASH_MODE_OFF;
				break;

			default:
				throw new IllegalArgumentException("Unknown camera's flash state: " + mCurrentFlashState);
		}

		return flashMode;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public void removeOnClickListener() {
		mListener = null;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Reads the stored state rather than anything in the parcel, so the button shows the last
		// saved choice.
		setState(Chest.getInt(Chest.Configs.CAMERA_FLASH_STATE, MODE_FLASH_AUTO));
	}
}
