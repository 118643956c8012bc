/*
 * Binds forecast items to reusable list rows. getView inflates a row only when none is recycled
 * and caches the row's child views in a ViewHolder tag. It then passes each item field through the
 * holder's setters, which round temperatures and wind speed, hide the snow or rain block for a
 * value of -1, pick an icon drawable, name the wind direction and fill the date fields. A row is
 * highlighted when its date matches the date string given to the constructor. Every bind either
 * sets or clears the highlight, so recycled rows do not carry it over.
 */
package com.vellaria.transflonowplus.ui.activities.weather.forecast;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.processor.weather.model.ForecastItemModel;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter for list of forecasts.
 */
class ForecastAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<ForecastItemModel> mItems;
    // Date to be highlighted in the list
    private final String mHighlightedDate;

    /**
     * The list is held by reference, and getCount and getItem read it directly.
     */
    public ForecastAdapter(Context context, List<ForecastItemModel> items,String hightlightedDate) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mHighlightedDate = hightlightedDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is null only for a fresh row; recycled rows keep their holder in the tag and
        // are rebound below.
        if (convertView == null) {
            //Inflate row contents
            convertView = mInflater.inflate(R.layout.list_item_forecast, parent, false);
            //Enclose and keep required views to avoid re-lookups
            convertView.setTag(new ViewHolder(convertView));
        }
        //Get views from tag
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        //Get item data
        ForecastItemModel item = getItem(position);
        // Every field is set on every bind, because a recycled row still shows the previous item's
        // values.
        viewHolder.setDayTemperature(item.getTemperature().getDay());
        viewHolder.setNightTemperature(item.getTemperature().getNight());
        viewHolder.setIcon(item.getWeather().getIcon());
        viewHolder.setWindSpeed(item.getSpeed());
        viewHolder.setSnowAmount(item.getSnow());
        viewHolder.setRainAmount(item.getRain());
        viewHolder.setDate(item.getDateTime(), mHighlightedDate);
        viewHolder.setBearing(item.getDeg());

        //Return the row
        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ForecastItemModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id matches the same item only while the list is unchanged.
        return position;
    }

    private static class ViewHolder {

        /**
         * This pattern parses both the row date and the highlight date. Each holder, and so each
         * row, has its own instance.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        private final TextView mDayTemperature;
        private final TextView mNightTemperature;
        private final ImageView mIcon;
        private final TextView mWindSpeed;
        private final View mSnowLayout;
        private final TextView mSnowAmount;
        private final TextView mDay;
        private final TextView mMonth;
        private final TextView mWeekDay;
        private final TextView mWindCardinal;
        private final TextView mRainAmount;
        private final View mRainLayout;
        private final LinearLayout container;
        private final TextView mArrivalIndicator;

        public ViewHolder(View root) {
            container = (LinearLayout) root.findViewById(R.id.ly_forecast_entry);
            mDayTemperature = (TextView) root.findViewById(R.id.lif_day_temperature);
            mNightTemperature = (TextView) root.findViewById(R.id.lif_night_temperature);
            mIcon = (ImageView) root.findViewById(R.id.lif_icon);
            mWindSpeed = (TextView) root.findViewById(R.id.lif_wind_speed);
            mSnowLayout = root.findViewById(R.id.lif_snow_layout);
            mSnowAmount = (TextView) root.findViewById(R.id.lif_snow);
            mDay = (TextView) root.findViewById(R.id.lif_day);
            mMonth = (TextView) root.findViewById(R.id.lif_month);
            mWeekDay = (TextView) root.findViewById(R.id.tv_forecast_week_day);
            mWindCardinal = (TextView) root.findViewById(R.id.lif_wind_cardinal);
            mRainAmount = (TextView) root.findViewById(R.id.lif_rain);
            mRainLayout = root.findViewById(R.id.lif_rain_layout);
            mArrivalIndicator = (TextView) root.findViewById(R.id.tv_arrival_indicator);
        }

        public void highlight(){
            container.setBackgroundResource(R.color.light_blue_bg);
            mArrivalIndicator.setVisibility(View.VISIBLE);
        }

        public void setDayTemperature(double temperature) {
            // Rounds to the nearest whole degree before formatting; for example, 21.6 becomes 22
            // and -0.4 becomes 0.
            mDayTemperature.setText(mDayTemperature.getContext().getResources().getString(R.string.temperature_forecast, (int) Math.round(temperature)));
        }

        public void setNightTemperature(double temperature) {
            // Uses the same rounding and format string as the day value.
            mNightTemperature.setText(mDayTemperature.getContext().getResources().getString(R.string.temperature_forecast, (int) Math.round(temperature)));
        }

        public void setIcon(int iconCode) {
            mIcon.setImageResource(getIconFromCode(iconCode));
        }

        public void setWindSpeed(double windSpeed) {
            // Rounded to a whole number; for example, 4.5 shows as 5.
            mWindSpeed.setText(String.valueOf((int) Math.round(windSpeed)));
        }

        public void setSnowAmount(double snow) {
            // A value of -1 means no snow value. INVISIBLE keeps the block's space, so the rest of
            // the row layout does not shift.
            if (snow == -1) {
                mSnowLayout.setVisibility(View.INVISIBLE);
            } else {
                // The processed number is followed by the two apostrophe characters written in the
                // format string.
                mSnowAmount.setText(String.format("%s''", StringUtils.processDecimal(snow)));
                mSnowLayout.setVisibility(View.VISIBLE);
            }
        }

        public void setRainAmount(double rain) {
            // Same -1 rule as for snow.
            if (rain == -1) {
                mRainLayout.setVisibility(View.INVISIBLE);
            } else {
                mRainAmount.setText(String.format("%s''", StringUtils.processDecimal(rain)));
                mRainLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * @param millis      time to be analyzed
         * @param toHighLight date to be highlighted
         */
        public void setDate(long millis, String toHighLight) {
            boolean isContained = false;
            // A null or empty highlight date skips parsing, so the row stays unhighlighted.
            if (!TextUtils.isEmpty(toHighLight)) {
                try {
                    // Both strings are parsed with the same pattern and compared as Date objects.
                    // Equal days therefore match even when the strings differ in form, such as a
                    // month written with or without a leading zero.
                    isContained = sdf.parse(DateFormatter.formatMillisToNotificationShortDate(millis)).equals(sdf.parse(toHighLight));
                } catch (Exception e) {
                    // A parse failure is only logged; isContained stays false and the row is shown
                    // unhighlighted.
                    Log.e("ForecastAdapter", e.getMessage());
                }
            }

            if (isContained) {
                highlight();
            } else {
                // The reset is explicit because a recycled row may have been highlighted for an
                // earlier item.
                container.setBackgroundResource(0);
                mArrivalIndicator.setVisibility(View.GONE);
            }

            Date date = new Date(millis);

            // Day, month and weekday are read in UTC with US names, whatever the device zone and
            // language; for example, millis 0 gives 1, Jan and Thu.
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            instance.setTime(date);
            mDay.setText(String.valueOf(instance.get(Calendar.DAY_OF_MONTH)));
            mMonth.setText(instance.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US));
            mWeekDay.setText(instance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
        }

        @DrawableRes
        private int getIconFromCode(int code) {
            // Codes outside the listed cases leave resId at 0, and setImageResource(0) leaves the
            // icon showing no image.
            int resId = 0;
            switch (code) {
                case 1:
                    resId = R.drawable.ic_weather_01_details;
                    break;
                case 2:
                    resId = R.drawable.ic_weather_02_details;
                    break;
                case 3:
                    resId = R.drawable.ic_weather_03_details;
                    break;
                case 4:
                    resId = R.drawable.ic_weather_04_details;
                    break;
                case 9:
                    resId = R.drawable.ic_weather_09_details;
                    break;
                case 10:
                    resId = R.drawable.ic_weather_10_details;
                    break;
                case 11:
                    resId = R.drawable.ic_weather_11_details;
                    break;
                case 13:
                    resId = R.drawable.ic_weather_13_details;
                    break;
                case 50:
                    resId = R.drawable.ic_weather_50_details;
                    break;
            }
            return resId;
        }


        public void setBearing(double bearing) {
            String cardinal = formatBearing(bearing);
            // The text is the cardinal name, a space, and then the wind label string.
            mWindCardinal.setText(String.format("%s %s", cardinal, mWindCardinal.getResources().getString(R.string.label_wind)));
        }

        private String formatBearing(double bearing){
            // shift negative bearings into the positive range
            if (bearing < 0 && bearing > -180) {
                bearing += 360;
            }
            // Returned for bearings above 360 or below -180.
            String pointName = "Unknown";
            if (!(bearing > 360) && !(bearing < -180)) {
                String[] cardinalPoints = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
                // Adding 11.25, half of a 22.5-degree sector, centres each sector on its point.
                // For example, 100 gives 111.25 / 22.5 = 4.94, floor 4, which is E. Both 350 and
                // 360 wrap to index 0, which is N.
                int ind = (int) Math.floor((bearing + 11.25) % 360 / 22.5);
                pointName = cardinalPoints[ind];
            }

            return pointName;
        }
    }
}
