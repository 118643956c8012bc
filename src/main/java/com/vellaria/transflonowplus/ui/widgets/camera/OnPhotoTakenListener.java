package com.vellaria.transflonowplus.ui.widgets.camera;

/**
 * Receives the JPEG bytes of a captured photo together with the EXIF orientation (6, 8, 1 or 3)
 * that matches the device orientation at capture time.
 */
public interface OnPhotoTakenListener {
    void onPhotoTaken(byte[] photo, int rotation);
}
