package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.LegModelDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.LoadStopsInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.BaseDelegetableAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapters;

import java.util.List;

/**
 * A stop: its info row (type 0) followed by one row per leg (type 1).
 */
@DelegateAdapters(delegateAdapters = {
        LoadStopsInfoDelegateAdapter.class,
        LegModelDelegateAdapter.class
})
public class LoadStopsAdapter extends BaseDelegetableAdapter {

    public LoadStopsAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        super(context, objects);
    }

    // Only the leg rows (type 1) open the leg's contents; the stop info row is not clickable.
    @Override
    public boolean isEnabled(int position) {
        return getItemType(position) == 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
