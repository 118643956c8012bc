/*
 * Builds or reuses a list row for one leg and binds the data from a LegDataModel onto a
 * LegViewHolder. That data covers the number, BOL, weight and volume text, the flag icons, the
 * package views, the workflow action and the optional state text. The holder is created only when
 * a row is first inflated and is cached in the view's tag, so recycled rows skip the view lookups.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.utils.LegDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.utils.LegViewHolder;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Item type 1 is the same value LegDataModel.getType returns.
 */
@DelegateAdapterType(itemType = 1)
public class LegModelDelegateAdapter extends DelegateAdapter {

    private static final String TAG = Log.getNormalizedTag(LegModelDelegateAdapter.class);

    public LegModelDelegateAdapter() {
        super();
    }

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object) {

        Log.d(TAG, "getView");

        if (object instanceof LegDataModel) {
            LegDataModel model = (LegDataModel) object;

            LegViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_delivery_stops_leg_view, parent, false);
                holder = new LegViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view must carry the LegViewHolder stored in its tag when this method
                // inflated it; any other tag fails this cast.
                holder = (LegViewHolder) convertView.getTag();
            }

            holder.setNumber(model.getNumber());
            holder.setBolNumber(model.getBol());
            holder.setWeight(model.getWeight());
            holder.setVolume(model.getVolume());
            holder.setIsAdhesive(model.isAdhesive());
            holder.setIsFragile(model.isFragile());
            holder.setPackages(model.getContentsPackages());
            // The action view is set up again on every bind, so a recycled row takes this leg's
            // operation and listener instead of keeping the previous ones.
            holder.InitLegActionView(model.getOperation(),model.getActionListener());

            // Both branches set the state view explicitly, because a recycled row that showed a
            // state would otherwise keep it for a leg whose state is null or empty.
            if(!StringUtils.isEmpty(model.getmLegState())){
                holder.ShowLegStateTextView(true,model.getmLegState());
            }else { holder.ShowLegStateTextView(false,""); }

            return convertView;

        } else {
            throw new IllegalArgumentException("Item must be instance of PickUpDataModel");
        }
    }

}
