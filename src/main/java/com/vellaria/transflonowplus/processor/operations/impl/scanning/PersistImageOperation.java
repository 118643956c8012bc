package com.vellaria.transflonowplus.processor.operations.impl.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.File;
import java.io.IOException;

public class PersistImageOperation extends Operation<Uri> {

	private static final String TAG = Log.getNormalizedTag(PersistImageOperation.class);

    private Bitmap mBitmap;
	private File mDestFile;
	private byte[] mImageBytes;
	/**
	 * -1 leaves the saved file's EXIF orientation untouched; any other value is written as the
	 * orientation tag before rotation.
	 */
	private final int mExifOrientation;
	
	public PersistImageOperation(Context context, byte[] image, String destFile, int exifOrientation) {
		super(context);
		
		mImageBytes = image;
		mDestFile = new File(destFile);
        mExifOrientation = exifOrientation;
    }

    public PersistImageOperation(Context context, Bitmap image, String destFile) {
        super(context);

        mBitmap = image;
        mDestFile = new File(destFile);
        // Because 0 is not -1, bitmaps saved through this constructor get an orientation tag of
        // "0", which maps to no rotation.
        mExifOrientation = 0;
    }

	@Override
	protected Uri doWork() throws JustThrowable {
		if (!StorageUtil.isSDCardWritable()) {
			throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
		}

		if (mBitmap != null) {
		    StorageUtil.persistBitmapToFile(mBitmap, mDestFile);
        } else if (mImageBytes != null) {
            StorageUtil.persistImageToFile(mImageBytes, mDestFile);
        }

		// Failures while writing EXIF or rotating are only printed, and the Uri for the saved file
		// is still returned.
		try {
            if (mExifOrientation != -1) {
                ExifInterface exif = new ExifInterface(mDestFile.toString());

                Log.d(TAG, "mExifOrientation = " + mExifOrientation);

                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(mExifOrientation));
                exif.saveAttributes();
            }

            performProperRotation();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Image persisted to " + mDestFile);
		
		return Uri.parse("file://" + mDestFile.getAbsolutePath());
    }

    /**
     * Reads back the tag just written and rotates the file onto itself by the negated angle: tag 6
     * gives 90, so rotateImage gets -90, while an angle of 0 skips the call.
     */
    private void performProperRotation() throws IOException {
        String destFilePath = mDestFile.getAbsolutePath();
        int orientation = getImageExifOrientation(Uri.parse(destFilePath));
        if (orientation > 0 && orientation < 360) {
            GeniusScanLibrary.rotateImage(destFilePath, destFilePath, orientation * -1);
        }
    }
    
    /**
     * Maps EXIF tag 6 to 90, 8 to 270 and 3 to 180 degrees; any other value, a missing tag or a
     * read error gives 0.
     */
    private int getImageExifOrientation(Uri imageUri) {
    	int orientation = 0;

    	try {
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			if("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
				orientation = 90;
			} else if("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
				orientation = 270;
			} else if("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
				orientation = 180;
			}
		} catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return orientation;
    }

}
