/*
 * Shared base for document list screens that turns an intent redelivered to the running activity
 * into an action on the placed list fragment. The intent action picks the outcome: a forced camera
 * retake, replacing the fragment's batch from an extra, or, for any other action including none,
 * adding a new batch part from the intent extras.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.base;

import android.content.Intent;

import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BaseDocsListFragment;

public abstract class BaseDocsListActivity extends BaseUploadsActivity {

    public static final String FORCE_RETAKE_ACTION = "action_force_camera";
    public static final String ADD_MORE_PAGES = "add_more_pages";


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // The cast assumes every subclass places a BaseDocsListFragment.
        BaseDocsListFragment fragment = (BaseDocsListFragment) getPlacedFragment();
        // Nothing happens when no fragment is placed or it is detached.
        if(fragment != null && !fragment.isDetached()) {
            if(action != null && action.equals(FORCE_RETAKE_ACTION)) {
                fragment.forceRetake();
            }else if (action != null && action.equals(ADD_MORE_PAGES)) {
                fragment.setBatch((BatchHelper) intent.getParcelableExtra("upload_model_extra"));
            } else {
                // Reached for null or any unrecognised action, so an intent with no action counts
                // as a new batch part.
                fragment.onAddNewBatchPart(intent.getExtras());
            }
        }
    }
}
