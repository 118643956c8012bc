/*
 * Packages the current batch of captured documents into batch.zip, uploads it and returns the
 * server's parsed notification response. doWork builds mBatchModel from the helper and fills in
 * the completion time and meta fields. It then empties the batch directory, shrinks photo
 * documents in place and copies every document into that directory under a numbered name. Finally
 * it zips those copies together with a JSON dump of the model. Scaling must run before renaming
 * because it still uses the original paths, and renaming must run before createBatch serializes
 * the model. After the upload, the batch and photo directories are emptied on disk and in the
 * MediaStore image index.
 */
package com.vellaria.transflonowplus.processor.operations.impl.scanning;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.model.uploads.BatchModel;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.data.model.uploads.UploadDocModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.BitmapUtils;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.LegacyMotionDetectionSettings;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;
import com.vellaria.transflonowplus.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadBatchOperation extends Operation<NotificationWrapperModel> {
	
	private static final String TAG = Log.getNormalizedTag(UploadBatchOperation.class);
	/**
	 * Chunk size for copying bytes into the zip, also used as the buffer size of each input
	 * stream.
	 */
	private static final int BUFFER = 2048;
	
	private final File mPhotosDir;
	private final BatchHelper mBatchHelper;

	/**
	 * Set in doWork; every helper below reads or edits this model, so the helpers only work after
	 * createBatchModel has run.
	 */
	private BatchModel mBatchModel;

	private final File mBatchDir;

	public UploadBatchOperation(Context context, BatchHelper batchHelper){
		super(context);
		
		mBatchHelper = batchHelper;
		mPhotosDir = StorageUtil.getExternalPhotoDir(context);
		mBatchDir = new File(mPhotosDir, "batch");
	}
	
	@Override
	protected NotificationWrapperModel doWork() throws JustThrowable {
		NotificationWrapperModel response = null;
		if(!mBatchDir.exists() && !mBatchDir.mkdirs()) {
			throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
		}

		mBatchModel = mBatchHelper.createBatchModel();
		// A completion time the helper already set is kept; only an empty one is replaced with the
		// current time.
		if(StringUtils.isEmpty(mBatchModel.getCompletionDateTime())) {
			mBatchModel.setCompletionDateTime(DateFormatter.formatUploadDate(new Date()));
		}
		createMetaFields();

		// Leftovers are cleared with throwIfException true, so a directory that can't be cleared
		// aborts the upload before any new files are copied in.
		removeFiles(mBatchDir, true);

		List<File> uploadFiles = new ArrayList<>();
		scalePhotoDocumentsDown();
		renameUploadFiles(uploadFiles);

		String batchPath = createBatch(uploadFiles);
        Log.i(TAG, "Batch.zip path: " + batchPath);
		String respString = TransFloApi.uploadBatch(mContext, batchPath);
		
		JsonHandler<NotificationWrapperModel> jsonHandler = new JsonHandler<NotificationWrapperModel>();
		response = jsonHandler.fromJsonString(respString, NotificationWrapperModel.class);
		
		// Cleanup after the upload is best-effort. The batch directory is cleared first, which
		// leaves it empty. The pass over mPhotosDir, which lists both batch.zip and that
		// directory, can then delete both.
		removeFiles(mBatchDir, false);
		removeFiles(mPhotosDir, false);
		System.gc();
		
		return response;
	}

    /**
     * Only documents whose type is exactly "Photo" are re-encoded; a null or other type is left as
     * it is.
     */
    private void scalePhotoDocumentsDown() {
        List<UploadDocModel> documents = mBatchModel.getDocuments();
        for(UploadDocModel doc : documents) {
            String docType = doc.getType();
            if(docType != null) {
                if("Photo".equals(docType)) {
                    scaleDownPictures(doc.getName());
                }
            }
        }
    }

    /**
     * Decodes the file named by the document and shrinks it to the configured megapixel budget
     * when it is larger. It then overwrites the same file as JPEG at the configured quality; a
     * compression setting of 0.8 gives quality 80.
     */
    private void scaleDownPictures(String uploadFileName) {
        Bitmap originalImage = BitmapUtils.scaleDownPhotoBitmap(uploadFileName);
        Bitmap bmScaled = null;
        try {
            int compression = (int)(BehaviorHelper.getPhotoJpegCompression() * 100);
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            // The ratio drops by 0.02 until the area fits, then steps back up once. For 4000x3000
            // with a 2 MP budget, 0.42 gives 2.12 MP and 0.40 gives 1.92 MP, which stops the loop.
            // The +0.02 restores 0.42, producing about 1680x1260.
            if(width * height > BehaviorHelper.getPhotoSizeMP() * 1E06) {
                double ratio = 1.0;
                while((width * ratio) * (height * ratio) > BehaviorHelper.getPhotoSizeMP() * 1E06) {
                    ratio -= 0.02;
                }

                ratio += 0.02;
                bmScaled = Bitmap.createScaledBitmap(originalImage, (int)(width * ratio), (int)(height * ratio), false);
            }

            FileOutputStream fos = new FileOutputStream(uploadFileName);
            try {
                if(bmScaled != null) {
                    bmScaled.compress(Bitmap.CompressFormat.JPEG, compression, fos);
                } else {
                    originalImage.compress(Bitmap.CompressFormat.JPEG, compression, fos);
                }
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (originalImage != null && !originalImage.isRecycled()) {
                originalImage.recycle();
            }
            if (bmScaled != null && !bmScaled.isRecycled()) {
                bmScaled.recycle();
            }
        }
    }


    /**
     * Copies each document into the batch directory, named by its 1-based position plus ".jpg" for
     * Photo or ".png" otherwise. A Photo followed by any other type becomes 1.jpg and 2.png. The
     * model's name is replaced by that bare file name, which is also its zip entry name. A failed
     * copy aborts with the storage error code.
     */
    private List<File> renameUploadFiles(List<File> uploadFiles) throws JustThrowable {
        List<UploadDocModel> documents = mBatchModel.getDocuments();

        int len = documents.size();
        for (int i = 0; i < len; i++) {
            UploadDocModel uploadDocModel = documents.get(i);
            File uploadFile = new File(uploadDocModel.getName());
            File newUploadFile;
            if("Photo".equals(uploadDocModel.getType())) {
                newUploadFile = new File(mBatchDir, (i+1) + ".jpg");
            } else {
                newUploadFile =  new File(mBatchDir, (i+1) + ".png");
            }

            if (!StorageUtil.copyFile(uploadFile, newUploadFile)) {
                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
            }
            uploadDocModel.setName(newUploadFile.getName());
            uploadFiles.add(newUploadFile);
        }
        return uploadFiles;
    }

    private void createMetaFields(){
        // An empty meta list is swapped for a fresh ArrayList before entries are appended.
        if(mBatchModel.getMetaFields().size() == 0) {
			mBatchModel.setMetaFields(new ArrayList<NameValueModel>());
        }

		LegacyMotionDetectionSettings motionSettings = LegacyMotionDetectionSettings.getInstance();
        // Motion and passenger flags are sent only when the legacy settings instance exists; the
        // location, formatted as "latitude,longitude", also needs a last known location.
        if(motionSettings != null) {
        	NameValueModel field = new NameValueModel("MotionDetected", String.valueOf(motionSettings.isMotionDetected()));
        	mBatchModel.addMetaField(field);

        	field = new NameValueModel("IsPassenger", String.valueOf(motionSettings.isPassenger()));
        	mBatchModel.addMetaField(field);

            if(Chest.getLastKnowLocation() != null) {
                field = new NameValueModel("CoreLocation", buildLocationString(Chest.getLastKnowLocation()));
                mBatchModel.addMetaField(field);
            }
        }

		// These two fields are added on every upload, whatever the motion settings.
		NameValueModel field = new NameValueModel("IsMotionRestrictionEnabled", String.valueOf(BehaviorHelper.isMotionSafeguardEnabled()));
        mBatchModel.addMetaField(field);

		field = new NameValueModel("GpsEnabled", String.valueOf(isGPSTrackingEnabled()));
		mBatchModel.addMetaField(field);

		AddVendorMetafield();
        AddIntegrationMetafields();
    }

    private void AddIntegrationMetafields() {
        String sourceApp = ExternalIntegrationHelper.getSourceAppName();
        if(!StringUtils.isEmpty(sourceApp)) {
            mBatchModel.addMetaField(new NameValueModel("sourceapp", sourceApp));
        }
    }

    /**
     * The two build checks are independent: a build reporting both flags gets two VendorId
     * entries, 2 then 1, and a build reporting neither gets none.
     */
    private void AddVendorMetafield() {
		if(Chest.BuildInfo.isPeopleNetBuild()) {
			mBatchModel.addMetaField(new NameValueModel("VendorId", String.valueOf(2)));
		}
		if(Chest.BuildInfo.isRandMacnallyBuild()) {
			mBatchModel.addMetaField(new NameValueModel("VendorId", String.valueOf(1)));
		}
    }

	private boolean isGPSTrackingEnabled() {
		final LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private String buildLocationString(Location loc) {
		if(loc == null) {
			return null;
		}
		return loc.getLatitude() + "," + loc.getLongitude();
	}

	/**
	 * Deletes MediaStore image rows whose data column equals one of the given files; the files
	 * themselves are deleted by the caller. The selection has one "=?" placeholder per file joined
	 * by OR. It is run twice, first with getPath values and then with absolute paths, so rows
	 * stored under either form are found.
	 */
	private void removeAllForPaths(File[] files, Context context) {
		if(files == null || files.length == 0) {
			return;
		}
		String select = "";
		String[] paths = new String[files.length];
		String[] absPaths = new String[files.length];
		int i = 0;
		for(File path : files) {
			if (!select.equals("")) {
				select += " OR ";
			}
			select += MediaStore.Images.Media.DATA + "=?";
			absPaths[i] = path.getAbsolutePath();
			paths[i++] = path.getPath();
		}

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor ca = context.getContentResolver().query(uri, FIELDS, select, paths, null);
		ca.moveToFirst();
		// Each matching row is deleted by its _ID through a content Uri on the external images
		// table.
		while (ca.isAfterLast() == false) {
			int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			context.getContentResolver().delete(uri, null, null);
			ca.moveToNext();
		}

		ca.close();

		ca = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FIELDS, select, absPaths, null);
		ca.moveToFirst();
		while (ca.isAfterLast() == false) {
			int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			context.getContentResolver().delete(uri, null, null);
			ca.moveToNext();
		}

		ca.close();
	}

    private static final String[] FIELDS = { MediaStore.Images.Media._ID };	
	/**
	 * Builds mPhotosDir/batch.zip at compression level 8 with one entry per copied document, named
	 * by its file name. BatchInfo.json, written from mBatchModel, is added as the last entry. Any
	 * exception is printed and turned into the storage error code, and the finally block's close
	 * finishes the archive.
	 */
	private String createBatch(List<File> uploadFiles) throws JustThrowable {
		String filePath = null;
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			File file = new File(mPhotosDir, "batch.zip"); 
			// An old batch.zip that cannot be deleted aborts with the storage error code.
			if(file.exists() && !file.delete()) {
				throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
			}
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			
			byte data[] = new byte[BUFFER];
			
			out.setLevel(8);
			
			for(File photo : uploadFiles) {
				FileInputStream fi = new FileInputStream(photo);
				origin = new BufferedInputStream(fi, BUFFER);
									
				long value = photo.length();
				ZipEntry entry = new ZipEntry(photo.getName());
				entry.setSize(value); 		
				out.putNextEntry(entry);
				int count;
				 while ((count = origin.read(data, 0, BUFFER)) != -1) {
		               out.write(data, 0, count);
					
				 }	
				 out.closeEntry();
	             try {
	                 origin.close();
	             } catch (IOException ignore) { }
			}
			
			//Add messaging meta data.
			File batchInfo = new File(mBatchDir, "BatchInfo.json");
			
			if(batchInfo.exists() && !batchInfo.delete()) {
				throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
			}
			
			JsonHandler<BatchModel> jsonHandler = new JsonHandler<BatchModel>();
			// Serialized after renameUploadFiles, so the JSON lists documents by their zip entry
			// names, such as 1.jpg.
			String bi = jsonHandler.toJsonString(mBatchModel);

            Log.d(TAG, "batchInfo = " + bi);
			
			StorageUtil.writeTextFile(batchInfo, bi);
			
			FileInputStream fi = new FileInputStream(batchInfo);
			origin = new BufferedInputStream(fi, BUFFER);
			
			long len = batchInfo.length();
			
			ZipEntry entry = new ZipEntry(batchInfo.getName());
			entry.setSize(len); 		
			out.putNextEntry(entry);
			int count;
			 while ((count = origin.read(data, 0, BUFFER)) != -1) {
	               out.write(data, 0, count);				
			 }	
			 out.closeEntry();
             try {
                 origin.close();
             } catch (IOException ignore) { }
			
			filePath = file.getAbsolutePath();
		} catch(Exception e) {
			e.printStackTrace();
			throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException ignore) {}
			}
		}
		
		return filePath;
	}

	/**
	 * Deletes the files directly inside fromDir after dropping their MediaStore rows; a missing
	 * directory is a no-op. With throwIfException true, a failed delete or any other failure ends
	 * in the storage error code. This holds because the catch below also replaces the
	 * message-bearing JustThrowable thrown inside. With false, failed deletes are skipped and
	 * other errors are only printed.
	 */
	private void removeFiles(File fromDir, boolean throwIfException) throws JustThrowable {
        if(!fromDir.exists()) {
            return;
        }

        try {
            File[] filesToRemove = fromDir.listFiles();
            removeAllForPaths(filesToRemove, mContext);
            if(filesToRemove != null) {
    			for(File fileToRemove : filesToRemove) {
    				if(!fileToRemove.delete() && throwIfException) {
                        throw new JustThrowable("Can't clean temp directory: " + mBatchDir.getPath());
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if(throwIfException) {
                throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
            }
        }
    }
}
