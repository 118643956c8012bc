package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.loads.tiv.TouchImageView;

/**
 * Full-screen zoomable viewer for the image at the intent's data URI. The thumbnail extra is shown
 * as a placeholder while sImageLoader fetches the full image.
 */
public class ImageViewerActivity extends BaseActivity {

    // out states
    private static final String DATA_OUT_STATE  = "data_out_state";
    private static final String THUMB_OUT_STATE = "thumb_out_state";

    /**
     * Key for the thumbnail Bitmap. On a fresh start the launching intent must carry an extras
     * bundle, because getExtras() is used directly.
     */
    public static final String THUMB_EXTRA = "thumb_extra";

    /**
     * When this is null, no load is started and the viewer stays empty.
     */
    private Uri    mData;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolve the content view.
        this.setContentView(R.layout.activity_image_viewer);

        // Resolve the action bar
        ActionBar actionBar = this.getSupportActionBar();

        // Make sure the action bar was found
        if (actionBar != null) {

            // Display the up viewer
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Check if we are starting for the first time
        if (savedInstanceState == null) {

            // Resolve the intent
            Intent intent = this.getIntent();

            // Resolve the data were looking at
            this.mData = intent.getData();

            // Resolve the thumb nail image to display until we have the loaded image
            this.mBitmap =  intent.getExtras().getParcelable(ImageViewerActivity.THUMB_EXTRA);

        } else {

            // Resolve the data
            this.mData = savedInstanceState.getParcelable(ImageViewerActivity.DATA_OUT_STATE);

            // Resolve the thumb nail image
            this.mBitmap =  savedInstanceState.getParcelable(ImageViewerActivity.THUMB_OUT_STATE);
        }

        // Resolve the image viewer
        TouchImageView photoViewer = (TouchImageView)this.findViewById(R.id.iv_photo_viewer);

        // Check the data
        if (this.mData != null) {

            // Load our image.
            sImageLoader
                .load(this.mData.toString())
                .placeholder(new BitmapDrawable(this.getResources(), mBitmap)).into(photoViewer);
        }
    }

    /**
     * Both values are saved so that a recreated activity does not need the original intent. Either
     * value may be null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the data uri
        outState.putParcelable(ImageViewerActivity.DATA_OUT_STATE, this.mData);

        // Save the image thumb nail if we have one.
        outState.putParcelable(ImageViewerActivity.THUMB_OUT_STATE, this.mBitmap);
    }
}
