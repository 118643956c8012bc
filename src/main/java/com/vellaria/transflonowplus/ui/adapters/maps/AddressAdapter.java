package com.vellaria.transflonowplus.ui.adapters.maps;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.loads.TruckstopModel;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.List;

/**
 * Suggestion list of truckstops showing the name, the full street address and the distance from
 * the last known location.
 */
public class AddressAdapter extends ArrayAdapter<TruckstopModel> {

    private final String TAG = LogUtils.makeLogTag(AddressAdapter.class);
    private final LayoutInflater mInflater;

    public AddressAdapter(final Context context, final List<TruckstopModel> addresses) {
        // The built-in layout only satisfies the superclass constructor. createView inflates
        // list_item_address_suggest instead.
        super(context, android.R.layout.simple_list_item_1, addresses);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.LOGD(TAG, "get View for Address =" + getItem(position));
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        //to findViewById() on each row.
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        //to re-inflate it. We only inflate a new View when the convertView supplied
        //by ListView is null.
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        // Get the ViewHolder back to get fast access to the TextViews.
        holder = (ViewHolder) convertView.getTag();
        // Bind the data efficiently with the holder.
        TruckstopModel address = getItem(position);
        holder.rawLine1.setText(address.getName());
        Log.d(TAG, "rawLine2 = " + AddressUtil.buildFullStreetAddress(address));
        holder.rawLine2.setText(AddressUtil.buildFullStreetAddress(address));
        // distanceBetween writes the distance in metres into result[0]. One slot is enough because
        // the bearings are not read.
        float[] result = new float[1];
        Location myLocation = Chest.getLastKnowLocation();
        // Without a valid location the distance is cleared, so a recycled row does not keep the
        // distance of the row it showed before.
        if (LocationUtils.isLocationValid(myLocation)) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), address.getLat(), address.getLng(), result);
            holder.distance.setText(AddressUtil.getFormattedDistance(result[0], getContext()));
        } else {
            holder.distance.setText(null);
        }
        return convertView;

    }

    private View createView(final int position, final ViewGroup parent) {
        Log.d(TAG, String.format("position: %s", position));
        // attachToRoot is false because the ListView adds the row itself. The parent is still used
        // for layout params.
        final View v = mInflater.inflate(R.layout.list_item_address_suggest, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        TextView rawLine1;
        TextView rawLine2;
        TextView distance;

        ViewHolder(final View v) {
            this.rawLine1 = (TextView) v.findViewById(R.id.tv_suggest_row_line_1);
            this.rawLine2 = (TextView) v.findViewById(R.id.tv_suggest_row_line_2);
            this.distance = (TextView) v.findViewById(R.id.tv_suggest_distance);
        }
    }
}
