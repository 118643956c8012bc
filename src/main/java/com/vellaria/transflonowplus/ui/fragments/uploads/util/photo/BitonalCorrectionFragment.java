package com.vellaria.transflonowplus.ui.fragments.uploads.util.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.photo.ImageViewTouch;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.images.CreateThumbAsyncTask;
import com.vellaria.transflonowplus.util.images.ImageLoader;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This fragment is used by {@link BitonalCorrectionActivity}.
 * 
 * It performs the image optimization, letting the user decide to accept or reject the image
 *  and shows a popup dialog for the doc type.
 * 
 */
public class BitonalCorrectionFragment extends BaseFragment {
	
	private ImageViewTouch mPhotoView;
	private RecipientHelper mRecipientHelper;
	
	private UploadHelper mUploadHelper;

	// bitonal image file
	private String mBitonalPath;

	// original image used to generate the bitonal image, using this image to generate a darker bitonal image.
	private String mCroppedPath;

	// photo uri
	private String mPhotoPath;

	/**
	 * This is the bitmap currently shown in mPhotoView. Rotation and reloading replace it.
	 */
	private Bitmap mBitmap;

	/**
	 * This stores the sharpness of the cropped image. It is compared against the bad and good
	 * focus thresholds to decide which dialog, if any, is shown.
	 */
	private int mSharpness;
	
	private DocTypeModel mDoctype;
	
	/**
	 * This Handler belongs to the main thread.
	 */
	private Handler mHandler;

	/**
	 * This is the darkness level last passed to enhanceImage. It is saved and restored under
	 * "darkness".
	 */
	private int mCurrentDarknessValue;
	private Button mLighterButton;
	private Button mDarkerButton;
	
	//image corners and rotation angle to keep between views
	private int mTopLeftX;
	private int mTopLefty;
	private int mTopRightx;
	private int mTopRighty;
	
	private int mBottomLeftx;
	private int mBottomLefty;
	private int mBottomRightx;
	private int mBottomRighty;
	
	private int mAngleBefore;
	
	protected String mUploadFor;


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//get arguments
		Bundle args = getArguments();

		// These three are always read from the arguments, even after recreation. mUploadFor must
		// be non-null, because it is compared with equals and used in String switches.
		mUploadFor = args.getString("uploads_for_extra");
		mRecipientHelper = args.getParcelable("recipient_model_extra");
		mUploadHelper = args.getParcelable("upload_helper_extra");

		// On first creation the values come from the arguments. After recreation they come from
		// the keys written in onSaveInstanceState, so the two key sets must stay identical.
		if(savedInstanceState == null) {
			//get image parameters for corners and rotation angle
			mTopLeftX = args.getInt("topLeftx", 0);
			mTopLefty = args.getInt("topLefty", 0);

			mTopRightx = args.getInt("topRightx", 0);
			mTopRighty = args.getInt("topRighty", 0);

			mBottomLeftx = args.getInt("bottomLeftx", 0);
			mBottomLefty = args.getInt("bottomLefty", 0);

			mBottomRightx = args.getInt("bottomRightx", 0);
			mBottomRighty = args.getInt("bottomRighty", 0);

			mAngleBefore = args.getInt("anglebefore", 0);
			mPhotoPath = args.getString("uri");
			mBitonalPath = args.getString("bitonal");
			mCroppedPath = args.getString("croppedPath");

			// Only the first creation uses the configured default. A restored instance uses the
			// saved "darkness" value, or 0 if that key is missing.
			mCurrentDarknessValue = BehaviorHelper.getDefaultDarkerValue();
		} else {

			//get image parameters for corners and rotation angle from saved state
			mTopLeftX = savedInstanceState.getInt("topLeftx", 0);
			mTopLefty = savedInstanceState.getInt("topLefty", 0);

			mTopRightx = savedInstanceState.getInt("topRightx", 0);
			mTopRighty = savedInstanceState.getInt("topRighty", 0);

			mBottomLeftx = savedInstanceState.getInt("bottomLeftx", 0);
			mBottomLefty = savedInstanceState.getInt("bottomLefty", 0);

			mBottomRightx = savedInstanceState.getInt("bottomRightx", 0);
			mBottomRighty = savedInstanceState.getInt("bottomRighty", 0);

			mAngleBefore = savedInstanceState.getInt("anglebefore", 0);
			mPhotoPath = savedInstanceState.getString("uri");
			mBitonalPath = savedInstanceState.getString("bitonal");
			mCroppedPath = savedInstanceState.getString("croppedPath");

			mCurrentDarknessValue = savedInstanceState.getInt("darkness");
		}

		// The Handler is created here on the main thread, so Runnables posted from the lighten,
		// darken and optimize threads run on the UI thread.
		mHandler = new Handler();
	}
 
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //put corners coordinates and rotation angle in saved Bundle
        outState.putInt("topLeftx", mTopLeftX);
        outState.putInt("topLefty", mTopLefty);

        outState.putInt("topRightx", mTopRightx);
        outState.putInt("topRighty", mTopRighty);

        outState.putInt("bottomLeftx", mBottomLeftx);
        outState.putInt("bottomLefty", mBottomLefty);

        outState.putInt("bottomRightx", mBottomRightx);
        outState.putInt("bottomRighty", mBottomRighty);

        outState.putInt("anglebefore", mAngleBefore);
        outState.putInt("darkness", mCurrentDarknessValue);

        outState.putString("uri", mPhotoPath);
        outState.putString("bitonal", mBitonalPath);
        outState.putString("croppedPath", mCroppedPath);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_bitonal_correction, container, false);
		assert root != null;

		mPhotoView = (ImageViewTouch) root.findViewById(R.id.iv_photo_touch);

		//displays original image in ImageViewTouch for zooming in to check focus quality
		displayCroppedImageOnZoomView();
		//get sharpness on original image for a better quality
		getImageSharpness();

		Button _mDiscard = (Button) root.findViewById(R.id.btn_discard);
		_mDiscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle(R.string.title_discard_scanned_image);
				builder.setMessage(R.string.label_discard_scanned_image);
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.label_btn_discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						//returns to document scan list
						if (mUploadFor.equals("claims")) {
							Intent backToUploadsListIntent = new Intent(getActivity(), ClaimDocScanUploadsListActivity.class);
							// CLEAR_TOP with SINGLE_TOP returns to an existing list activity and
							// removes the screens above it, instead of stacking a new list.
							backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(backToUploadsListIntent);
						} else if (mUploadFor.equals("accidents")) {
							Intent backToUploadsListIntent = new Intent(getActivity(), AccidentDocScanUploadsListActivity.class);
							backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(backToUploadsListIntent);
						} else if (mUploadFor.equals("photo_scan")) {
							Intent backToUploadsListIntent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
							backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(backToUploadsListIntent);
						} else {
							Intent backToUploadsListIntent = new Intent(getActivity(), DocScanUploadsListActivity.class);
							backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(backToUploadsListIntent);
						}
					}
				});

				builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						//just closes the dialog
						_dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
 
		//button to rotate image clockwise 90 degrees
		Button _mRotateRightButton= (Button) root.findViewById(R.id.btn_correction_rotate_right);
		_mRotateRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {

				showProgressDialog(R.string.dialog_progress_rotating);

				//rotates physical file for bitonal image
				final Thread bitonalRotation = new Thread(new Runnable() {
					@Override
					public void run() { 
						try {
							// The bitonal file is rotated in place on a worker thread. The cropped
							// rotation below waits for this thread and then hides the progress dialog.
							GeniusScanLibrary.rotateImage(mBitonalPath, mBitonalPath, -90);
						} catch (final Exception e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showError(e);
								}
							});
						}
					}
				});
				bitonalRotation.start();

				//rotate physical file for cropped image
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The cropped file must be rotated as well. Every lighten or darken
							// regenerates the bitonal file from mCroppedPath, so an unrotated
							// cropped file would bring back the old orientation.
							GeniusScanLibrary.rotateImage(mCroppedPath, mCroppedPath, -90);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							bitonalRotation.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						hideProgressDialog();
					}
				}).start(); 

				//Rotates ImageViewTouch
				Matrix mat = new Matrix();
				// This rotates only the in-memory preview. createBitmap returns a new rotated
				// copy, and that copy replaces mBitmap.
				mat.postRotate(90); 
				mBitmap = Bitmap.createBitmap(mBitmap,0,0,mBitmap.getWidth(),mBitmap.getHeight(),mat, true);

				mPhotoView.clear();
				mPhotoView.setImageBitmapReset(mBitmap, 0, true); 
			}
		}); 

		mLighterButton = (Button) root.findViewById(R.id.btn_correction_lighter);
		mLighterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
 
				showProgressDialog(R.string.dialog_progress_lightening);

				new Thread(new Runnable() {
					@Override
					public void run() {
						lightenImage();
						hideProgressDialog();
					}
				}).start();

			}
		});

		mDarkerButton = (Button) root.findViewById(R.id.btn_correction_darker);
		mDarkerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
 
				showProgressDialog(R.string.dialog_progress_darkening);

				new Thread(new Runnable() {
					@Override
					public void run() {
						darkenImage();
						hideProgressDialog();
					} 
				}).start();

			}
		});

		//display a message for bad or questionable focus on image
		//messages are different for each option and optimization starts automatically when using good quality picture
		String _badMsg = getString(R.string.dialog_message_bad_image);
		String _quesMsg = getString(R.string.dialog_message_questionable_image);

		// A value equal to either threshold falls into that threshold's branch. If sharpness
		// detection threw, mSharpness keeps its earlier value (0 on a fresh instance) and is
		// judged like any measured value.
		if(mSharpness <= BehaviorHelper.getBadFocusThreshold()) {
			showImageFocusMessage(_badMsg, getString(R.string.dialog_title_bad_image), false);
		} else if(mSharpness >= BehaviorHelper.getGoodFocusThreshold()) {
			// Only a good-focus image is optimized without asking. The other two cases wait for
			// the dialog.
			new OptimizeImageAsyncTask().execute();			
		} else {
			showImageFocusMessage(_quesMsg, getString(R.string.dialog_title_questionable_image), true);
		} 

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initActionListener();
		addLabeledButton(R.string.action_accept);
	}

	@Override
	public void onLabeledButtonClicked() {

		UploadHelper uploadHelper = null;

		// A null mUploadFor makes this switch throw NullPointerException. An unknown value leaves
		// uploadHelper null, which falls through to the generic doc type.
		switch(mUploadFor) {
			case "doc_scan" :
				uploadHelper = mRecipientHelper.getDocuments();
				break;

			case "accidents" :
				uploadHelper = mRecipientHelper.getAccidents();
				break;

			case "claims" :
				uploadHelper = mRecipientHelper.getClaims();
				break;

			case "photo_scan" :
				if(mUploadHelper != null) {
					uploadHelper = mUploadHelper;
				}
				break;
		}

		if(uploadHelper == null || uploadHelper.getDocTypes() == null || uploadHelper.getDocTypes().size() == 0) {
            // With no doc types to choose from, a generic "Document" type is passed straight to
            // the host. This cast requires the host to be BitonalCorrectionActivity.
            DocTypeModel docTypeModel = new DocTypeModel("Document", "");
            ((BitonalCorrectionActivity) getActivity()).onDoctypeChosen(docTypeModel);
		} else {
			//Displays doctype selection window before saving image to database
			List<DocTypeModel> docTypes = uploadHelper.getDocTypes();

			if (docTypes.size() > 0) {
				DialogFragment chooseDoctypeDialog = ChooseDoctypeDialogFragment.getInstance(docTypes);
				chooseDoctypeDialog.show(getFragmentManager(), "chooseDoctypeDialog");
			}
		}
	}

	/**
	 * Shows an alert dialog according the image focus warning level
	 * 
	 * @param msg message passed to {@link AlertDialog.Builder#setMessage(CharSequence)}
	 * @param title message passed to {@link AlertDialog.Builder#setTitle(CharSequence)}
	 * @param optional if true, adds another button, otherwise only one button will be displayed.
	 */
	private void showImageFocusMessage(String msg, String title, boolean optional) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(title);
		builder.setMessage(msg);
		// The dialog cannot be cancelled, so the user must pick a button. For a bad image,
		// retaking is the only choice.
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.label_retake_image, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//goes back to the uploads list and forces a new image capture
				if (mUploadFor.equals("claims")) {
					Intent backToUploadsListIntent = new Intent(getActivity(), ClaimDocScanUploadsListActivity.class);
					backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The list is reopened with this action so it can tell a retake from an
					// ordinary return.
					backToUploadsListIntent.setAction("action_force_camera");
					startActivity(backToUploadsListIntent);
				} else if (mUploadFor.equals("accidents")) {
					Intent backToUploadsListIntent = new Intent(getActivity(), AccidentDocScanUploadsListActivity.class);
					backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					backToUploadsListIntent.setAction("action_force_camera");
					startActivity(backToUploadsListIntent);
				} else if (mUploadFor.equals("photo_scan")) {
					Intent backToUploadsListIntent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
					backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					backToUploadsListIntent.setAction("action_force_camera");
					startActivity(backToUploadsListIntent);
				} else {
					Intent backToUploadsListIntent = new Intent(getActivity(), DocScanUploadsListActivity.class);
					backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					backToUploadsListIntent.setAction("action_force_camera");
					startActivity(backToUploadsListIntent);
				}
			}
		});

		if(optional) {
			builder.setNegativeButton(R.string.label_review_image, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//starts optimization when user chooses to review a questionable image
					new OptimizeImageAsyncTask().execute();
				}
			});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Displays the optimized bitonal image on PhotoView 
	 *
	 */
	private void displayOptimizedImageOnZoomView() {

		int MaxW = 2048;
		int MaxH = 2048;

	    try {
	    	mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mBitonalPath)).toString(), MaxW, MaxH);

			mPhotoView.setImageBitmapReset(mBitmap, 0, true);
			mPhotoView.zoomToUpperLeft(2.0F, 650);
	    } catch (OutOfMemoryError e) {
	        // If the load itself threw, mBitmap still refers to the previously loaded bitmap.
	        // Recycling it frees memory before the smaller retry.
	        if ( mBitmap != null ) { mPhotoView.clear(); mBitmap.recycle(); } 
	        //retries with a reduced resolution
	        displayOptimizedImageOnZoomView(1024, 1024);
	    } catch (Exception e) {
			showError(e);
	    } 
	}

	/**
	 * Called recursively to adjust the maximum Image resolution to be displayed on the user's Device
	 * to prevent out of memory problems
	 *
	 * @param MaxW target maximum width
	 * @param MaxH target maximum height
	 */
	private void displayOptimizedImageOnZoomView(int MaxW, int MaxH) {
		Log.w("REDUCING PREVIEW IMAGE RESOLUTION", "New Size: " + MaxW + "/" + MaxH);

		// Each OutOfMemoryError halves both limits: 1024, 512, 256, 128, then 64. At 64 the check
		// fails and the no-memory error is shown, so at most five reduced attempts are made.
		if(MaxW > 100 && MaxH > 100) {
			try {
		    	mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mBitonalPath)).toString(), MaxW, MaxH);

				mPhotoView.setImageBitmapReset(mBitmap, 0, true);
				mPhotoView.zoomToUpperLeft(2.0F, 350);
			} catch (OutOfMemoryError e) {
		        if ( mBitmap != null ) { mPhotoView.clear(); mBitmap.recycle(); }
		        displayOptimizedImageOnZoomView(MaxW / 2, MaxH / 2);
		    } catch (Exception e) {
				showError(e);
		    }
		} else {
			showError(R.string.error_cannot_load_image_no_memory);
		}
	}

	/**
	 * Displays original image on {@link ImageViewTouch}
	 *
	 */
	private void displayCroppedImageOnZoomView() {

		int MaxW = 2048;
		int MaxH = 2048;

	    try {
			mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mCroppedPath)).toString(), MaxW, MaxH);
	    	
			mPhotoView.setImageBitmapReset(mBitmap, 0, true);
	    } catch (OutOfMemoryError e) {
	        if(mBitmap != null) { mPhotoView.clear(); mBitmap.recycle(); }
	        //retries with a reduced resolution
	        displayCroppedImageOnZoomView(1024, 1024);
	    } catch (Exception e) {
			showError(e);
	    } 
	}

	/**
	 * Called recursively to adjust the maximum Image resolution to be displayed on the user's Device
	 * to prevent out of memory problems
	 *
	 * @param MaxW target maximum width
	 * @param MaxH target maximum height
	 */
	private void displayCroppedImageOnZoomView(int MaxW, int MaxH) {
		Log.w("REDUCING PREVIEW IMAGE RESOLUTION", "New Size: " + MaxW + "/" + MaxH);

		// This uses the same halving as the bitonal loader: 1024 down to 128 is tried, and 64 ends
		// with the no-memory error.
		if(MaxW > 100 && MaxH > 100) {
			try { 
				mBitmap = ImageLoader.loadFromUri(getActivity(), Uri.fromFile(new File(mCroppedPath)).toString(), MaxW, MaxH);

				mPhotoView.setImageBitmapReset(mBitmap, 0, true);
			} catch (OutOfMemoryError e) {
				if ( mBitmap != null ) { mPhotoView.clear(); mBitmap.recycle(); }

				displayCroppedImageOnZoomView(MaxW / 2, MaxH / 2);
			} catch (Exception e) {
				showError(e);
			}
		} else {
			showError(R.string.error_cannot_load_image_no_memory);
		}
	}

	/**
	 * Tries to darken the image
	 *
	 */
	private void darkenImage() {
		int newDarknessValue = getNewDarknessValue(1);
		optimizeImageWithDarknessLevel(newDarknessValue);
	}
 
	/**
	 * Tries to lighten the image
	 *
	 */
	private void lightenImage() {
		int newDarknessValue = getNewDarknessValue(-1);
		optimizeImageWithDarknessLevel(newDarknessValue);
	}

	/**
	 * Calls image optimization and refresh view with new bitonal image and level
	 * 
	 * @param newDarknessValue new darkness level for image optimization
	 */
	private void optimizeImageWithDarknessLevel(int newDarknessValue) { 
		try {
			// The bitonal file is always rebuilt from the cropped source, never from the previous
			// bitonal result. Repeated lighten or darken steps therefore do not compound; only the
			// level changes.
			GeniusScanLibrary.enhanceImage(mCroppedPath, mBitonalPath, GeniusScanLibrary.ImageType.BLACK_WHITE, newDarknessValue);
			mCurrentDarknessValue = newDarknessValue;

			//refreshes image in ImageView Touch
			mHandler.post(updateUiForChangeDarkness(mCurrentDarknessValue));
		} catch (final IOException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showError(e);
				}
			});
		}
	}

	/**
	 * Calculates a new darkness level for image optimization
	 * 
	 * @param newDarknessFactor multiples the {@link BehaviorHelper#getChangeDarkerValueBy()} by this value
	 * @return a new darkness level for image optimization
	 */
	private int getNewDarknessValue( int newDarknessFactor ) {
		// The result is not clamped; the buttons are disabled at the limits instead. For example,
		// with current 50 and step 10, darker gives 60 and lighter gives 40.
		return mCurrentDarknessValue + (BehaviorHelper.getChangeDarkerValueBy() * newDarknessFactor);
	}

	/**
	 * Refreshes darkness buttons according to new darkness level
	 * 
	 * @param newDarknessValue new darkness level for image optimization
	 * @return Runnable to handle darkness buttons change
	 */
	private Runnable updateUiForChangeDarkness(final int newDarknessValue) {
		return new Runnable() {
			@Override
			public void run() {
				// Both buttons are re-enabled first, then only the side at a limit is turned off.
				// A value stepping back inside the range therefore unlocks the button it had
				// disabled.
				enableDarknessButtons();
 
				// This uses >= and <= rather than ==, so a step that jumps past a limit still
				// disables the button.
				if(newDarknessValue >= BehaviorHelper.getMaxDarkerValue()) {
					disableDarkenButton();
				} 

				if(newDarknessValue <= BehaviorHelper.getMinDarkerValue()) {
					disableLightenButton();
				}

				displayOptimizedImageOnZoomView();
			}
		}; 
	}

	/**
	 * Enables darkness buttons
	 */
	private void enableDarknessButtons() {
		mLighterButton.setEnabled(true);
		mDarkerButton.setEnabled(true);
	}

	/**
	 * Disables lighten button
	 */
	private void disableLightenButton() {
		mLighterButton.setEnabled(false); 
	}

	/**
	 * Disables darken button
	 */
	private void disableDarkenButton() {
		mDarkerButton.setEnabled(false);  
	}

	/**
	 * Gets sharpness value from image
	 */
	private void getImageSharpness() {
		try {
			// This reads mCroppedPath, so it must run after onCreate has filled the path from the
			// arguments or saved state.
			mSharpness = GeniusScanLibrary.detectImageSharpness(mCroppedPath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}  

	} 

	/**
	 * Sets the doctype and creates the thumbnail before returning to the uploads list
	 * 
	 * @param doctype the selected doctype
	 */
	public void onDoctypeChosen(DocTypeModel doctype) {
		// The doc type is stored before the thumbnail task starts, because onPostExecute reads
		// mDoctype when it builds the result intent.
		mDoctype = doctype;

		CreateThumbTask task = new CreateThumbTask();
		task.execute(mBitonalPath);
	}

	private class OptimizeImageAsyncTask extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() { 
			showProgressDialog(R.string.dialog_progress_optimizing_image);
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			try {  
				// Every optimization run starts at the default darkness and overwrites
				// mCurrentDarknessValue, including a value restored from saved state.
				optimizeImageWithDarknessLevel(BehaviorHelper.getDefaultDarkerValue());
			} catch (Exception e) {
				e.printStackTrace();
				// optimizeImageWithDarknessLevel catches IOException itself, so only other
				// exceptions reach here and produce an error message.
				error = e.getLocalizedMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();

			//shows an error if the optimization failed
			if(result != null) {
				showError(new Throwable(result));
			}
		}
	}

	/**
	 * AsyncTask to create the thumbnail in background.
	 */
	private class CreateThumbTask extends CreateThumbAsyncTask {

		@Override
		protected void onPreExecute() {
			// The base task's context is set here, on the UI thread, while the fragment is still
			// attached.
			mContext = getActivity();
			showProgressDialog(R.string.dialog_progress_creating_preview);
		}

		@Override
		protected Bitmap correctThumbColor(Bitmap thumb) {

			// A new ARGB_8888 bitmap of the same size receives the thumbnail drawn with zero
			// saturation, which gives a grayscale copy.
			Bitmap bmpGrayscale = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(thumb, 0, 0, paint);

			return bmpGrayscale;

		}

		@Override
		protected void onPostExecute(Uri thumbUri) {
			hideProgressDialog();

			Intent intent = null;
			if (getActivity() != null) {
				// Unlike the discard and retake paths, there is no default here. An unmatched
				// mUploadFor leaves intent null, and the task ends without navigating.
				switch(mUploadFor) {
					case "doc_scan" :
						intent = new Intent(getActivity(), DocScanUploadsListActivity.class);
						break;

					case "accidents" :
						intent = new Intent(getActivity(), AccidentDocScanUploadsListActivity.class);
						break;

					case "claims" :
						intent = new Intent(getActivity(), ClaimDocScanUploadsListActivity.class);
						break;

					case "photo_scan" :
						intent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
						break;
				}
			}

			//fragment detached or unknown upload type
			if (intent == null) {
				return;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The list activity receives all three image paths, the chosen doc type and the
			// thumbnail URI.
			intent.putExtra("recipient_model_extra", mRecipientHelper);
			intent.putExtra("photo_image_extra", mPhotoPath);
			intent.putExtra("cropped_image_extra", mCroppedPath);
			intent.putExtra("bitonal_image_extra", mBitonalPath);
			intent.putExtra("chosen_doctype_extra", mDoctype);
			intent.putExtra("thumb_extra", thumbUri);

			startActivity(intent); 
		}
	}

}
