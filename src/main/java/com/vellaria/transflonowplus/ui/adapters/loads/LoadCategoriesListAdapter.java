/*
 * Draws the load categories list by handing each row to one of the delegate adapters listed in
 * @DelegateAdapters, which BaseDelegetableAdapter reads at run time; this subclass only decides
 * which rows respond to taps.
 */
package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.activityStream.ActivityStreamDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.textWithCounters.TextWithCounterDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.tracking.TrackingDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.LoadInfoHeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.BaseDelegetableAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapters;

import java.util.List;

/**
 * Load categories list: a header row (type 1) and the category rows (types 3 to 5).
 */
@DelegateAdapters(delegateAdapters = {
        LoadInfoHeaderDelegateAdapter.class,
        TextWithCounterDelegateAdapter.class,
        TrackingDelegateAdapter.class,
        ActivityStreamDelegateAdapter.class
})
public class LoadCategoriesListAdapter extends BaseDelegetableAdapter {

    // Each row's getType picks its delegate, so the list should only hold types that one of the
    // four listed delegates draws.
    public LoadCategoriesListAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        super(context, objects);
    }

    // The header (type 1) is not clickable; the category rows are.
    @Override
    public boolean isEnabled(int position) {
        // Any type other than 1 counts as enabled, so a row of type 3 is clickable, and so is a
        // row of any unexpected type.
        return getItemType(position) != 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled row by row instead of treating every row as
        // clickable.
        return false;
    }
}
