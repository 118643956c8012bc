/*
 * Lets the user check and adjust the frame of a captured photo, then hands the corrected crop to
 * the bitonal correction screen. On each start it sets the photo on the edit view and measures its
 * sharpness. It then either asks for a retake or runs a background task that undoes the EXIF
 * rotation, detects the document frame once and places the quadrangle on the edit view. Touches on
 * the container drag one of four corners, each kept inside its own quarter of the displayed image
 * bounds that handDraw computes. The "next" button runs a second background task that warps or
 * copies the photo to a new file, maps the corners back to image pixels and starts the next
 * activity with them. The quadrangle, path and detection flag survive recreation through the saved
 * state.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.ui.widgets.photo.ImageEditView;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.Quadrangle;

import java.io.File;
import java.io.IOException;

public class CropPhotoFragment extends BaseFragment implements View.OnTouchListener{
    /**
     * Argument key for the photo file path; onCreate reads it only on a fresh start, and later
     * starts use the saved "photoPath" value instead.
     */
    public static final String EXTRA_PHOTO_PATH = "photo_uri_extra";

    private static final String TAG = Log.getNormalizedTag( CropPhotoFragment.class );

    private String mPhotoPath;

    private RelativeLayout mLayoutContainer;
    private LinearLayout imagelayout;
    private int mOriginalOrientation;
    /**
     * Document frame shown on the edit view. It starts as the whole image in 0..1 coordinates, is
     * replaced by frame detection, and is rebuilt from the view's points in cropImage.
     */
    private Quadrangle mImageQuad;
    /**
     * Set once detection has run, so later starts keep the current frame instead of detecting
     * again; it is saved and restored with the instance state.
     */
    private boolean mFrameDetected = false;
    private int mSharpness;
    /**
     * Output file for the bitonal image. cropImage sets it and the crop task's onPostExecute
     * passes its path on, so it holds a value only after cropImage has run.
     */
    private File mBitonalPath;
    private ImageEditView mPhotoView;

    /**
     * Bounds of the displayed image in container coordinates, filled by handDraw; onTouch uses
     * them as limits and uses their midpoints to split touches into four quarters.
     */
    private int  mMaxX, mMaxY, mStartX, mStartY;

    private String mUploadFor;
    private RecipientHelper mRecipientHelper;
    private UploadHelper mUploadHelper;
    /**
     * Static, so one value is shared by every instance of this fragment; onCreate sets it back to
     * true, and the first touch or crop then runs handDraw once.
     */
    private static boolean mIsFirstTime = true;
    /**
     * mIsOnTouch turns true on any touch. Each corner flag turns true only once that corner has
     * been dragged, and corners left untouched fall back to the image edges when cropping.
     */
    private boolean mIsOnTouch = false;
    private boolean mIsTopLeftTouch = false;
    private boolean mIsTopRightTouch = false;
    private boolean mIsBottomLeftTouch = false;
    private boolean mIsBottomRightTouch = false;

    private int mPhotoWidth;
    private int mPhotoHeight;

    /**
     * Size that untouched corners are set to: twice the photo size, matching the factor of 2 used
     * when dragged corners are mapped to pixels.
     */
    private int mOriginalMaxWidth;
    private int mOriginalMaxHeight;
    /**
     * Bounding box of the four dragged corners, set in the crop task's onPreExecute and used to
     * pick the scale in doInBackground.
     */
    private int cropWidth,cropHeight,cropX,cropY;

    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Displayed image size in layout pixels; handDraw keeps one of the two equal to the layout
     * size and scales the other to keep the photo's aspect ratio.
     */
    private float sc_width,sc_height;

    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        // Recipient, upload helper and upload type come from the arguments on every creation and
        // are passed on unchanged to the next activity.
        Bundle args = getArguments();
        mUploadFor = args.getString( "uploads_for_extra" );
        mRecipientHelper = args.getParcelable( "recipient_model_extra" );
        mUploadHelper = args.getParcelable( "upload_helper_extra" );
        // A fresh start takes the path from the arguments and a quadrangle covering the whole
        // image, with corners (0,0), (1,0), (0,1) and (1,1). A restart reads back what
        // onSaveInstanceState stored.
        if( savedInstanceState == null ){
            mPhotoPath = args.getString( EXTRA_PHOTO_PATH );
            mImageQuad = new Quadrangle( 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f );
        }
        else {
            mPhotoPath = savedInstanceState.getString( "photoPath" );
            mImageQuad = savedInstanceState.getParcelable("quad");
            mFrameDetected = savedInstanceState.getBoolean("frameDetected");
        }

        assert mPhotoPath != null;
        mIsFirstTime = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putParcelable("quad", mImageQuad);
        outState.putString("photoPath", mPhotoPath);
        outState.putBoolean("frameDetected", mFrameDetected);
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        View root = inflater.inflate( R.layout.fragment_prepare_photo, container, false );
        assert root != null;

        mPhotoView = (ImageEditView)root.findViewById( R.id.iv_photo_edit_view );

        mLayoutContainer = (RelativeLayout)root.findViewById( R.id.layout_container );
        // The container, not the edit view, receives the touches that onTouch turns into corner
        // moves.
        mLayoutContainer.setOnTouchListener(this);
        imagelayout = (LinearLayout) root.findViewById(R.id.photo_linearlayout);
        // handDraw reads these sizes again, and its values are the ones the bounds and the crop
        // scale use.
        mLayoutWidth = imagelayout.getWidth();
        mLayoutHeight = imagelayout.getHeight();

        return root;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the sharpness check repeats when the user comes back to this
        // screen. Border detection runs once, so a detected or edited frame is kept.
        this.setImage();
    }

    /**
     * Maps the EXIF orientation tag to degrees of rotation: code 6 gives 90, 8 gives 270 and 3
     * gives 180. A missing tag, any other code, or an IOException while reading the file returns
     * 0, and the photo is then left unrotated.
     */
    private int getImageExifOrientation(Uri imageUri){
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            String orientCode = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            
            if (TextUtils.isEmpty(orientCode))
                orientation = 0;
            else if(orientCode.equalsIgnoreCase("6"))
                orientation = 90;
            else if(orientCode.equalsIgnoreCase("8"))
                orientation = 270;
            else if(orientCode.equalsIgnoreCase( "3" ))
                orientation = 180;
        } catch (IOException e){
            System.out.println(e.getLocalizedMessage());

            e.printStackTrace();
        }

        return orientation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The labeled button is the "next" action; pressing it calls onLabeledButtonClicked.
        this.initActionListener();
        this.addLabeledButton(R.string.action_next);
    }

    @Override
    public void onLabeledButtonClicked() {
        // A new task is created on each click, because an AsyncTask instance can run only once.
        CropPhotoAsyncTask cropPhotoAsyncTask = new CropPhotoAsyncTask();
        cropPhotoAsyncTask.execute();
    }

    private void setImage() {
        // Sharpness is measured here on the UI thread, before the code decides whether to ask for
        // a retake or to load the frame.
        mPhotoView.setImageFromUrl(this.mPhotoPath);
        this.getImageSharpness();

        // if sharpness is at or below the threshold, ask the user to retake the image.
        if (BehaviorHelper.useFocusThreshold() && mSharpness <= BehaviorHelper.getBadFocusThreshold()) {
            // The dialog can't be dismissed and has only the retake button, so the user must go
            // back to the camera.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(R.string.dialog_title_bad_image);
            alertBuilder.setMessage(R.string.dialog_message_bad_image);
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(R.string.label_retake_image, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each upload type returns to its own list activity, and any value other than
                    // "claims", "accidents" or "photo_scan" goes to the general documents list.
                    // CLEAR_TOP with SINGLE_TOP brings an existing list activity forward and
                    // removes the screens above it; each branch passes the "action_force_camera"
                    // action.
                    if (mUploadFor.equals("claims")) {
                        Intent backToUploadsListIntent = new Intent(getActivity(), ClaimDocScanUploadsListActivity.class);
                        backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        backToUploadsListIntent.setAction("action_force_camera");
                        startActivity(backToUploadsListIntent);
                    } else if (mUploadFor.equals("accidents")) {
                        Intent backToUploadsListIntent = new Intent(getActivity(), AccidentDocScanUploadsListActivity.class);
                        backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        backToUploadsListIntent.setAction("action_force_camera");
                        startActivity(backToUploadsListIntent);
                    } else if (mUploadFor.equals("photo_scan")){
                        Intent backToUploadsListIntent = new Intent(getActivity(), PhotoScanDocScanUploadsListActivity.class);
                        backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        backToUploadsListIntent.setAction("action_force_camera");
                        startActivity(backToUploadsListIntent);
                    } else {
                        Intent backToUploadsListIntent = new Intent(getActivity(), DocScanUploadsListActivity.class);
                        backToUploadsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        backToUploadsListIntent.setAction("action_force_camera");
                        startActivity(backToUploadsListIntent);
                    }
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            // If sharpness is high enough or the check is turned off, the image and frame are
            // loaded in the background.
            LoadOriginalImageAsyncTask loadImageTask = new LoadOriginalImageAsyncTask();
            loadImageTask.execute();
        }
    }

    /**
     * Returns null on success or an error message; onPostExecute closes the progress dialog and
     * shows that message if there is one.
     */
    private class LoadOriginalImageAsyncTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute(){
            showProgressDialog(R.string.dialog_progress_detecting_border);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                try {
                    mOriginalOrientation = getImageExifOrientation(Uri.parse(mPhotoPath));
                    // Only 90, 180 and 270 lead to a rotation. The output path equals the input,
                    // so the photo file itself is replaced, rotated by the negative angle.
                    if (mOriginalOrientation > 0 && mOriginalOrientation < 360) {
                        GeniusScanLibrary.rotateImage(mPhotoPath, mPhotoPath, -1 * mOriginalOrientation);
                    }

                    // Detection runs only if it has not already run for this state and the
                    // AUTODETECT_BORDERS setting, read with a default of true, is on. Otherwise
                    // the current quadrangle stays, for example the full-image default.
                    if(!mFrameDetected && Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true)) {
                        mImageQuad = GeniusScanLibrary.detectFrame(mPhotoPath);
                        mFrameDetected = true;
                    }
                } catch (IOException e) {
                    // An IOException from rotating or detecting is only printed; the task still
                    // goes on to show the image with whatever quadrangle it has.
                    e.printStackTrace();
                }

                // View updates must run on the UI thread, so they are posted from this background
                // thread, and the posted work may run after the lines below.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotoView.setImageFromUrl(mPhotoPath);
                        mPhotoView.setOffsetPoints(mImageQuad.getPoints());
                    }
                });
                // The doubled size becomes the position used for any corner the user did not drag.
                mOriginalMaxWidth = mPhotoWidth * 2;
                mOriginalMaxHeight = mPhotoHeight * 2;

                handDraw();
                //reset orientation to avoid duplication of process
                mOriginalOrientation = 0;
            } catch (Exception e) {
                // Any other exception ends the task; it is logged to Crashlytics and its message
                // is returned for display.
                e.printStackTrace();
                Crashlytics.logException(e);
                return e.getLocalizedMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            hideProgressDialog();
            if( s != null ){
                showError( new Throwable( s ) );
            }
        }
    }

    /**
     * If detection throws, mSharpness keeps its previous value, and the threshold check in
     * setImage uses that value.
     */
    private void getImageSharpness() {
        try {
            Log.d(TAG, "mPhotoPath " + (mPhotoPath == null ? "==" : "!=") + " null");
            //get image sharpness using Genius Scan
            mSharpness = GeniusScanLibrary.detectImageSharpness(mPhotoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // computes the bounds of the displayed image inside the layout
    private void handDraw()
    {
        // For a portrait photo the height fills the layout and the width is scaled by the same
        // factor. Example: a 1000x2000 photo in a 500x800 layout gives scale 2000/800 = 2.5 and
        // sc_width 400. mStartX is (500-400)/2 = 50 and mMaxX is 450, while mStartY to mMaxY spans
        // the full 800 from the layout's top.
        mLayoutWidth = imagelayout.getWidth();
        mLayoutHeight = imagelayout.getHeight();
        sc_width = mLayoutWidth;
        sc_height = mLayoutHeight;

        if(mPhotoHeight > mPhotoWidth)
        {
            float scale = ((float) mPhotoHeight) / (mLayoutHeight);

            sc_width = ((float)mPhotoWidth) / scale;

            mStartX = (int) ((mLayoutWidth - sc_width)/2);
            mStartY = imagelayout.getTop();

            mMaxX =  (int) (mStartX + sc_width);
            mMaxY =(int) (mStartY + sc_height);
        }
        else
        {
            // Width greater than or equal to height, square photos included, lands here: the width
            // fills the layout and the image is centered vertically. Example: 2000x1000 in 500x800
            // gives scale 4 and sc_height 250, so mStartY is top + 275, mMaxY is top + 525,
            // mStartX is 0 and mMaxX is 500.
            float scale = ((float) mPhotoWidth) / mLayoutWidth;

            sc_height = ((float) mPhotoHeight) / scale;

           mStartX = 0;
           mStartY = (int) (imagelayout.getTop() + (mLayoutHeight - sc_height) / 2);
           mMaxX = (int) (mStartX + sc_width);
            mMaxY = (int) (mStartY + sc_height);
        }
    }

    /**
     * Prepares the crop box on the UI thread, computes pixel corners and writes the output file in
     * the background, then starts BitonalCorrectionActivity on success or shows the error.
     */
    private class CropPhotoAsyncTask extends AsyncTask<Void, String, String>{
        private String mCroppedPath;
        private int topLeftX;
        private int topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY;
        private int bottomRightX, bottomRightY;
        private boolean mCroppingNeeded;

        @Override
        protected void onPreExecute(){
            showProgressDialog( R.string.dialog_progress_cropping );
            // Decided on the UI thread before the background work starts, since it reads the edit
            // view.
            this.mCroppingNeeded = this.isCroppingNecessary();

            // The mapping below needs the image bounds, so they are computed here if no touch has
            // computed them yet.
            if (mIsFirstTime){
                handDraw();
                mIsFirstTime = false;
            }

            // Builds the bounding box of the corners: the left edge is the smaller of the two left
            // x values and the top is the smaller of the two top y values. The right and bottom
            // edges take the larger values. Example: xUL 60, xLL 70, xUR 400 and xLR 380 give
            // cropX 60 and cropWidth 340.
            cropX = (int) ((xUL < xLL) ? xUL : xLL);
            cropY = (int) ((yUL < yUR) ? yUL : yUR);
            cropWidth = (int) (((xUR > xLR) ? xUR : xLR) - cropX);
            cropHeight = (int) (((yLL > yLR) ? yLL : yLR) - cropY);
        }

        @Override
        protected String doInBackground(Void... params){
            try {
                float scale;

                // The scale is the crop box's longer side divided by the matching layout side.
                // Example: cropHeight 600, cropWidth 340 and layout height 800 give scale 0.75.
                if (cropHeight > cropWidth) {
                    scale = ((float) cropHeight) / (mLayoutHeight);
                } else {
                    scale = ((float) cropWidth) / mLayoutWidth;
                }

                // Each corner is taken relative to the image's top-left on screen and multiplied
                // by the scale and by 2. Example: xUL 60 with mStartX 50 and scale 0.75 gives
                // (60-50)*0.75*2 = 15.
                topLeftX = (int) ((xUL - mStartX) * scale * 2);
                topLeftY = (int) ((yUL - mStartY) * scale * 2);

                topRightX = (int) ((xUR - mStartX) * scale * 2);
                topRightY = (int) ((yUR - mStartY) * scale * 2);

                bottomLeftX = (int) ((xLL - mStartX) * scale * 2);
                bottomLeftY = (int) ((yLL - mStartY) * scale * 2);

                bottomRightX = (int) ((xLR - mStartX) * scale * 2);
                bottomRightY = (int) ((yLR - mStartY) * scale * 2);

                // With no touch at all, every corner becomes part of the full rectangle from (0,0)
                // to (mOriginalMaxWidth, mOriginalMaxHeight).
                if (!mIsOnTouch) {
                    topLeftX = 0;
                    topLeftY = 0;

                    topRightX = mOriginalMaxWidth;
                    topRightY = 0;

                    bottomLeftX = 0;
                    bottomLeftY = mOriginalMaxHeight;

                    bottomRightX = mOriginalMaxWidth;
                    bottomRightY = mOriginalMaxHeight;
                }

                // Each corner the user never dragged is reset separately to its own corner of that
                // rectangle, so after a partial edit only the dragged corners keep their mapped
                // values.
                if (!mIsTopLeftTouch) {
                    topLeftX = 0;
                    topLeftY = 0;
                }

                if (!mIsTopRightTouch) {
                    topRightX = mOriginalMaxWidth;
                    topRightY = 0;
                }

                if (!mIsBottomLeftTouch) {
                    bottomLeftX = 0;
                    bottomLeftY = mOriginalMaxHeight;
                }

                if (!mIsBottomRightTouch) {
                    bottomRightX = mOriginalMaxWidth;
                    bottomRightY = mOriginalMaxHeight;
                }
                // The written file comes from the edit view's points, not from the corner values
                // above; those values are only passed on as extras.
                mCroppedPath =  cropImage(mCroppingNeeded);
            } catch( Exception e ){
                e.printStackTrace();
                // Any failure, including the RuntimeException cropImage throws on an IOException,
                // is returned as a message, and the next screen is not started.
                return e.getLocalizedMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            hideProgressDialog();
            if (s != null){
                showError(new Throwable(s));
            } else {
                // The corner extras use the pixel scale computed in doInBackground. "uri" is the
                // photo path, and that file was rotated in place earlier if its EXIF tag required
                // it.
                Intent intent = new Intent( getActivity(), BitonalCorrectionActivity.class );
                intent.putExtra( "topLeftx", topLeftX );
                intent.putExtra( "topLefty", topLeftY );

                intent.putExtra( "topRightx", topRightX );
                intent.putExtra( "topRighty", topRightY );

                intent.putExtra( "bottomLeftx", bottomLeftX );
                intent.putExtra( "bottomLefty", bottomLeftY );

                intent.putExtra( "bottomRighty", bottomRightY );
                intent.putExtra( "bottomRightx", bottomRightX );

                intent.putExtra( "anglebefore", 0 );
                intent.putExtra( "uri", mPhotoPath);
                // Both paths are passed as the encoded path of a Uri built from the file path.
                intent.putExtra( "bitonal", Uri.parse(mBitonalPath.getAbsolutePath()).getEncodedPath());
                intent.putExtra( "croppedPath", Uri.parse(mCroppedPath).getEncodedPath());
                intent.putExtra( "recipient_model_extra" , mRecipientHelper );
                intent.putExtra("upload_helper_extra",mUploadHelper);
                intent.putExtra( "uploads_for_extra", mUploadFor );
                startActivity( intent );
            }
        }

        /**
         * True whenever the AUTODETECT_BORDERS setting is on (read with a default of true);
         * otherwise true only if corners on the edit view were moved. A false result makes
         * cropImage copy the photo unchanged.
         */
        private boolean isCroppingNecessary(){
            return Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true) || mPhotoView.getCornerPointsMoved();
        }
    }

    /**
     * Runs on the crop task's background thread. Output names append "_cropped.png" and
     * "_bitonal.png" to the photo's file name in the external photo folder, so "a.jpg" gives
     * "a.jpg_cropped.png". Only the cropped file is written here, while the bitonal file is only
     * named. Returns the cropped file's absolute path.
     */
    public String cropImage(boolean croppingNeeded){
        File photo = new File(mPhotoPath);
        String photoFileName = photo.getName();
        String croppedFileName = photoFileName + "_cropped.png";
        final String bitonalFileName = photoFileName + "_bitonal.png";
        File parentDir = StorageUtil.getExternalPhotoDir(getActivity());
        File imagePath = new File(parentDir, croppedFileName);
        mBitonalPath = new File(parentDir, bitonalFileName);

        if (!croppingNeeded) {
            StorageUtil.copyFile(photo, imagePath);
        } else {
            // The view's points are taken in the order 0, 1, 3, 2 for the Quadrangle arguments.
            // This also replaces mImageQuad, so a later saved state keeps the edited frame.
            float[][] offsetPoints = mPhotoView.getOffsetPoints();
            mImageQuad = new Quadrangle(offsetPoints[0][0], offsetPoints[0][1], offsetPoints[1][0], offsetPoints[1][1], offsetPoints[3][0], offsetPoints[3][1], offsetPoints[2][0], offsetPoints[2][1]);
            try {
                // On IOException no path is returned; the failure is passed on to the caller.
                GeniusScanLibrary.warpImage(mPhotoPath, imagePath.getAbsolutePath(), mImageQuad);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        return imagePath.getAbsolutePath();
    }

    // last touch position and the corner coordinates moved by touch
    private static float mX = 0.0f, mY = 0.0f;
    /**
     * Corner positions in container pixels, moved only by onTouch; as float fields they start at
     * 0.
     */
    private float xUR, xUL, xLR, xLL, yUL, yUR, yLL, yLR;

    /**
     * Consumes every event by returning true, which keeps MOVE events coming after DOWN. The
     * midpoints of the image bounds split the image into four quarters. A drag in the top-left
     * quarter moves xUL and yUL, bottom-left moves xLL and yLL, top-right moves xUR and yUR, and
     * bottom-right moves xLR and yLR. Events outside the bounds change nothing but still redraw
     * the view.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        // remember that the user touched the view, so cropping uses the moved corners
        mIsOnTouch = true;
        if (mIsFirstTime){
            handDraw();
            mIsFirstTime = false;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                // All four branches store the same start point; the split into quarters only
                // matters on MOVE.
                if (event.getX() > mStartX && event.getY() > mStartY && event.getX() < mMaxX && event.getY() < mMaxY)
                {
                    //Quadrant I
                    if (event.getX() < (mMaxX + mStartX) / 2){

                        //section 1-A
                        if (event.getY() < (mMaxY + mStartY) / 2){

                            mX = event.getX();
                            mY = event.getY();
                        }

                        //section 1-B
                        else {
                            mX = event.getX();
                            mY = event.getY();
                        }

                    }

                    //Quadrant II
                    else {
                        //section 2-A
                        if (event.getY() < (mMaxY + mStartY) / 2){
                            mX = event.getX();
                            mY = event.getY();
                        }
                        //section 2-B
                        else {
                            mX = event.getX();
                            mY = event.getY();
                        }
                    }
                }
                view.invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                // Each step moves the corner by the absolute distance from the last stored point,
                // in the direction the finger went. A step that would take the corner past its
                // quarter's limits is dropped whole, not clamped. Example: mStartX 50 and mMaxX
                // 450 give midpoint 250 by integer division, so xUL 240 with dx 15 would reach 255
                // and xUL stays at 240.
                if (event.getX() > mStartX && event.getY() > mStartY && event.getX() < mMaxX && event.getY() < mMaxY) {

                    //Quadrant I
                    if (event.getX() < (mMaxX + mStartX) / 2) {

                        //section 1-A
                        if (event.getY() < (mMaxY + mStartY) / 2) {
                            // Set only here, and it makes the crop task keep this corner instead
                            // of resetting it.
                            mIsTopLeftTouch = true;
                            float dx = Math.abs(mX - event.getX());
                            float dy = Math.abs(mY - event.getY());

                            if (event.getX() > mX) {
                                if (xUL + dx < (mMaxX + mStartX) / 2) {
                                    xUL += dx;
                                }
                            } else {
                                if (xUL - dx > mStartX) {
                                    xUL -= dx;

                                }
                            }
                            if (event.getY() > mY) {
                                if (yUL + dy < (mMaxY + mStartY) / 2) {
                                    yUL += dy;
                                }
                            } else {
                                if (yUL - dy > mStartY) {
                                    yUL -= dy;
                                }
                            }
                            // The stored point advances only on in-bounds moves, so after the
                            // finger leaves the bounds the next step is measured from the last
                            // point inside.
                            mX = event.getX();
                            mY = event.getY();
                        }
                        //section 1-B

                        else {
                            float dx = Math.abs(mX - event.getX());
                            float dy = Math.abs(mY - event.getY());
                            mIsBottomLeftTouch = true;
                            if (event.getX() > mX) {
                                if (xLL + dx < (mMaxX + mStartX) / 2) {
                                    xLL += dx;
                                }
                            } else {
                                if (xLL - dx > mStartX) {
                                    xLL -= dx;
                                }
                            }
                            if (event.getY() > mY) {
                                // Bottom corners are limited below by mMaxY and above by the
                                // vertical midpoint.
                                if (yLL + dy < mMaxY) {
                                    yLL += dy;
                                }
                            } else {
                                if (yLL - dy > (mMaxY + mStartY) / 2) {
                                    yLL -= dy;
                                }
                            }
                            mX = event.getX();
                            mY = event.getY();
                        }
                    }
                    //Quadrant II
                    else {
                        //section 2-A
                        if (event.getY() < (mMaxY + mStartY) / 2) {
                            float dx = Math.abs(mX - event.getX());
                            float dy = Math.abs(mY - event.getY());
                            mIsTopRightTouch = true;

                            if (event.getX() > mX) {
                                // Right corners are limited on the right by mMaxX and on the left
                                // by the horizontal midpoint.
                                if (xUR + dx < mMaxX) {
                                    xUR += dx;
                                }
                            } else {
                                if (xUR - dx > (mMaxX + mStartX) / 2) {
                                    xUR -= dx;
                                }
                            }
                            if (event.getY() > mY) {
                                if (yUR + dy < (mMaxY + mStartY) / 2) {
                                    yUR += dy;
                                }
                            } else {
                                if (yUR - dy > mStartY) {
                                    yUR -= dy;
                                }
                            }
                            mX = event.getX();
                            mY = event.getY();
                        }
                        //Section 2-B
                        else {
                            mIsBottomRightTouch = true;
                            float dx = Math.abs(mX - event.getX());
                            float dy = Math.abs(mY - event.getY());

                            if (event.getX() > mX) {
                                if (xLR + dx < (mMaxX )) {
                                    xLR += dx;
                                }
                            } else {
                                if (xLR - dx > (mMaxX + mStartX) / 2) {
                                    xLR -= dx;
                                }
                            }
                            if (event.getY() > mY) {
                                if (yLR + dy < mMaxY) {
                                    yLR += dy;
                                }
                            } else {
                                if (yLR - dy > (mMaxY + mStartY) / 2) {
                                    yLR -= dy;
                                }
                            }
                            mX = event.getX();
                            mY = event.getY();
                        }
                    }
                }
                view.invalidate();
                break;
            default:
                view.invalidate();
                break;
        }
        return true;
    }
}
