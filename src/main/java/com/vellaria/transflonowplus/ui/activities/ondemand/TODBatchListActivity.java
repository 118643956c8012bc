/*
 * Hosts the TOD batch list fragment in a frame layout and, when the fragment reports a selected
 * batch, opens LoadInfoActivity with the bundle the fragment supplies. onCreate shows only the
 * fragment container, adds the fragment on a fresh start, and sets the TOD logo with a back
 * control.
 */
package com.vellaria.transflonowplus.ui.activities.ondemand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.fragments.ondemand.TODBatchListFragment;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Activity that displays a list of TOD batches and allows user to select one.
 */
public class TODBatchListActivity extends BaseActivity implements
        TODBatchListFragment.OnTODBatchListCallbacks {

    /**
     * The string tag used for logging.
     */
    private static final String TAG = LogUtils.makeLogTag(TODBatchListActivity.class);

    /**
     * Refresh List Action.
     */
    public static final String REFRESH_LIST_ACTION = Chest.getAuthority()
            + "refresh_tod_batch_list_view";


    /**
     * Tag of container fragment which displays list of batchs
     */
    private static final String TAG_TOD_BATCH_LIST_FRAGMENT = TODBatchListFragment.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_frame);

        // The shared frame layout also carries a progress view and a refresh button; only the
        // container is shown here, so the list fragment is the sole visible content.
        findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        addAlertsMessagesHomeIcons();
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and placing it again would add a duplicate. The launch intent's extras become
        // the fragment's arguments.
        if (savedInstanceState == null) {
            placeProperFragment(TAG_TOD_BATCH_LIST_FRAGMENT, getIntent().getExtras());
        }

        showCustomLogoWithBack(R.drawable.ic_tod_logo_white);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBatchSelected(Bundle args) {
        Intent loadModuleActivity = new Intent(this, LoadInfoActivity.class);
        // The fragment's bundle is passed through unchanged as LoadInfoActivity's extras.
        loadModuleActivity.putExtras(args);
        startActivity(loadModuleActivity);
    }

}
