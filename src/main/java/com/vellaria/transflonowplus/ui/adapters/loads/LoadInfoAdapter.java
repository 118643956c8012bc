/*
 * Supplies the rows of the load details list. It names eleven delegate adapter classes in the
 * DelegateAdapters annotation and passes construction to BaseDelegetableAdapter. Only rows whose
 * getItemType is 8 accept clicks, while every other row stays inert. It also declares two listener
 * interfaces: one carries the accepted, started and declined outcomes of a delivery, and the other
 * carries a request to enable a scan dialog.
 */
package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.SmallWithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.WithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.CallNumberDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.ContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.DirectionalDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.HeaderButtonsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.InboxButtonsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.LoadContentsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.LoadInfoHeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.StartLoadDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.WithBulletAndSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.BaseDelegetableAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapters;

import java.util.List;

@DelegateAdapters(delegateAdapters = {
        ContentImageTypesDelegateAdapter.class,
        LoadContentsDelegateAdapter.class,
        DirectionalDelegateAdapter.class,
        InboxButtonsDelegateAdapter.class,
        StartLoadDelegateAdapter.class,
        LoadInfoHeaderDelegateAdapter.class,
        HeaderButtonsDelegateAdapter.class,
        WithSubtitleDelegateAdapter.class,
        WithBulletAndSubtitleDelegateAdapter.class,
        CallNumberDelegateAdapter.class,
        SmallWithSubtitleDelegateAdapter.class
})
public class LoadInfoAdapter extends BaseDelegetableAdapter {

    public LoadInfoAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        super(context, objects);
    }

    // getItemType comes from the base class; any other value, including a type no delegate claims,
    // returns false, so ListView skips those rows for clicks and selection.
    @Override
    public boolean isEnabled(int position) {
        // Only items of type 8 are clickable
        if (getItemType(position) == 8) {
            return true;
        }
        return false;
    }

    // Returning true here would tell ListView that every row is enabled, which contradicts
    // isEnabled for all rows not of type 8.
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    // Three no-argument notifications, one for each outcome of a delivery: accepted, started or
    // declined.
    public interface OnLoadStateCallbacks {
        void onDeliveryAccepted();

        void onDeliveryStarted();

        void onDeliveryDeclined();
    }

    // Single no-argument notification that the scan dialog should be enabled.
    public interface OnLoadViewEvents {
        void onScanDialogEnabled();
    }
}
