/*
 * Builds a self-contained view showing a weather icon beside a temperature label. The constructor
 * inflates the layout into the view itself and applies fixed styling. Callers then choose the icon
 * through a numeric code and set the temperature through the two setters, in either order.
 */
package com.vellaria.transflonowplus.ui.activities.weather.weather;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

public class WeatherMarker extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mText;

    public WeatherMarker(Context context) {
        super(context);

        // Passing this with attachToRoot true makes the returned root this same view, so both
        // children are looked up within it.
        View root = LayoutInflater.from(context).inflate(R.layout.marker_weather, this, true);
        mIcon = (ImageView) root.findViewById(R.id.wm_icon);
        mText = (TextView) root.findViewById(R.id.wm_text);

        // The same half-margin dimension is used as padding on all four sides.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_half);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_weather);
        setPadding(margin, margin, margin, margin);
    }

    public void setIcon(int code) {
        mIcon.setImageResource(getIconFromCode(code));
    }

    /**
     * The value is rounded up before being cast to int and put into the temperature_marker string,
     * so 21.2 shows as 22 and -3.7 shows as -3.
     */
    public void setTemperature(double temperature) {
        mText.setText(getContext().getString(R.string.temperature_marker, (int) Math.ceil(temperature)));
    }

    /**
     * Maps the supported codes to their marker drawables; any code without a case, such as 5 or a
     * negative value, returns 0, which is not a drawable ID.
     */
    @DrawableRes
    private int getIconFromCode(int code) {
        switch (code) {
            case 1:
                return R.drawable.ic_weather_01_marker;
            case 2:
                return R.drawable.ic_weather_02_marker;
            case 3:
                return R.drawable.ic_weather_03_marker;
            case 4:
                return R.drawable.ic_weather_04_marker;
            case 9:
                return R.drawable.ic_weather_09_marker;
            case 10:
                return R.drawable.ic_weather_10_marker;
            case 11:
                return R.drawable.ic_weather_11_marker;
            case 13:
                return R.drawable.ic_weather_13_marker;
            case 50:
                return R.drawable.ic_weather_50_marker;
            default:
                return 0;
        }
    }

}
