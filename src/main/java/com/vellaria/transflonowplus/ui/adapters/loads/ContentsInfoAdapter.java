/*
 * Supplies the rows of a read-only contents information list. It names eight delegate adapter
 * classes in the DelegateAdapters annotation and passes the context and data models to
 * BaseDelegetableAdapter unchanged. Both enable checks return false, so no row takes clicks or
 * selection.
 */
package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.WithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.CarrierInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.ContentsContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.ContentsInfoHeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.DirectionalDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.OrdersInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.WeightCubesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.WithBulletAndSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.BaseDelegetableAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapters;

import java.util.List;

@DelegateAdapters(
        delegateAdapters = {
                ContentsInfoHeaderDelegateAdapter.class,
                WithSubtitleDelegateAdapter.class,
                DirectionalDelegateAdapter.class,
                ContentsContentImageTypesDelegateAdapter.class,
                WeightCubesDelegateAdapter.class,
                OrdersInfoDelegateAdapter.class,
                CarrierInfoDelegateAdapter.class,
                WithBulletAndSubtitleDelegateAdapter.class
        }
)
public class ContentsInfoAdapter extends BaseDelegetableAdapter {

    public ContentsInfoAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        super(context, objects);
    }

    // Returning false for every position makes ListView treat each row as non-clickable and
    // non-selectable, so no item click callback fires for any of them.
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    // False tells ListView that rows are not uniformly enabled, so it has to ask isEnabled per
    // row, and that answer is also false for every position.
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
