package com.vellaria.transflonowplus.ui.activities.weather.forecast;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

/**
 * Header for the forecast list.
 *
 */
class ForecastHeader extends LinearLayout {

    private final TextView mName;
    private final TextView mAddress;

    public ForecastHeader(Context context) {
        super(context);
        //Setup
        LayoutInflater.from(context).inflate(R.layout.list_item_forecast_place, this, true);

        mName = (TextView) findViewById(R.id.lifp_name);
        mAddress = (TextView) findViewById(R.id.lifp_address);

        //Override list item params
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        //Override view params
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.margin_default);
        // The same margin_default padding is used on all four sides.
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getResources().getColor(R.color.bg_forecast_header));
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * @param value to show as name of location.
     */
    public void setName(String value) {
        mName.setText(value);
    }

    /**
     * @param value to show as address of location, if not empty.
     */
    public void setAddress(String value) {
        //Show address view only if value is not empty
        if (!TextUtils.isEmpty(value)) {
            mAddress.setVisibility(VISIBLE);
            mAddress.setText(value);
        }
    }
}
