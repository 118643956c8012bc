/*
 * Lists points of interest, each row showing a name with optional price, one or two description
 * lines, the distance from the last known location and a forecast button. getView reuses a
 * recycled row when ListView offers one; otherwise createView inflates list_item_address_suggest
 * and stores a ViewHolder as its tag. The row is then rebound from the item at that position.
 * Forecast clicks are passed out, as the point's coordinates, through the ForecastButtonAction
 * given to the constructor.
 */
package com.vellaria.transflonowplus.ui.adapters.poi;

import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.poi.PointOfInterest;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.List;

public class POIDetailsAdapter extends ArrayAdapter<PointOfInterest> {

    private final String TAG = LogUtils.makeLogTag(POIDetailsAdapter.class);
    private final LayoutInflater mInflater;
    /**
     * May be null; forecast clicks are then ignored.
     */
    private final ForecastButtonAction listener;

    public interface ForecastButtonAction {
        void OnForecastButtonClicked(final LatLng destination);
    }

    public POIDetailsAdapter(final FragmentActivity activity, final List<PointOfInterest> point, final ForecastButtonAction listener) {
        // The simple_list_item_1 layout passed here is not what this getView inflates; rows use
        // the layout chosen in createView.
        super(activity, android.R.layout.simple_list_item_1, point);
        this.mInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.listener = listener;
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
        final PointOfInterest point = getItem(position);
        // The literal string "null" is treated like a missing price, so a name "Stop" with price
        // "3.49" shows "Stop - $3.49" and with "null" shows just "Stop".
        if (!TextUtils.isEmpty(point.getPrice()) && !point.getPrice().equals("null")) {
            holder.rawLine1.setText(String.format("%s - $%s", point.getName(), point.getPrice()));
        } else {
            holder.rawLine1.setText(point.getName());
        }
        if (StringUtils.isEmpty(point.getDescriptionLine2())) {
            holder.rawLine2.setText(point.getDescriptionLine3());
        } else if (StringUtils.isEmpty(point.getDescriptionLine3())) {
            holder.rawLine2.setText(point.getDescriptionLine2());
        } else {
            holder.rawLine2.setText(String.format("%s\n%s", point.getDescriptionLine2(), point.getDescriptionLine3()));
        }
        if(point.isForecastAllowed()) {
            holder.forecastButton.setVisibility(View.VISIBLE);
        } else {
            holder.forecastButton.setVisibility(View.GONE);
        }

        // The listener is set again on every bind because rows are recycled; each call replaces
        // the one from the row's previous item, so a click reports this point's latitude and
        // longitude.
        holder.forecastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.OnForecastButtonClicked(new LatLng(point.getLatitude(), point.getLongitude()));
                }
            }
        });

        // distanceBetween writes the distance in meters into result[0], which is then formatted
        // for display.
        float[] result = new float[1];
        Location myLocation = Chest.getLastKnowLocation();
        if (LocationUtils.isLocationValid(myLocation)) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), point.getLatitude(), point.getLongitude(), result);
            holder.distance.setText(AddressUtil.getFormattedDistance(result[0], getContext()));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            // Only the text is cleared; the view's visibility is left as it was.
            holder.distance.setText(null);
        }
        return convertView;

    }

    private View createView(final int position, final ViewGroup parent) {
        final View v = mInflater.inflate(R.layout.list_item_address_suggest, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * Caches the row's child views once per inflated row; getView reads it back from the view tag.
     */
    private class ViewHolder {
        TextView rawLine1;
        TextView rawLine2;
        TextView distance;
        ImageButton forecastButton;

        ViewHolder(final View v) {
            this.rawLine1 = (TextView) v.findViewById(R.id.tv_suggest_row_line_1);
            this.rawLine2 = (TextView) v.findViewById(R.id.tv_suggest_row_line_2);
            this.distance = (TextView) v.findViewById(R.id.tv_suggest_distance);
            this.forecastButton = (ImageButton) v.findViewById(R.id.ib_forecast_button);
        }
    }
}
