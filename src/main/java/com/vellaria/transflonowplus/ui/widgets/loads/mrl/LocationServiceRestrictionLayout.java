package com.vellaria.transflonowplus.ui.widgets.loads.mrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

/**
 * Overlay that blocks the screen until location services are on. Only the settings link inside it
 * reacts to taps.
 */
public class LocationServiceRestrictionLayout extends RelativeLayout {

    /**
     * Should restrict all touches in order to prevent user interaction.
     */
    private View.OnTouchListener mTouchInterceptor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Consume the event so it is never forwarded.
            return true;
        }
    };

    /**
     * The default class constructor. Initializes the view and performs setup for the widget.
     *
     * @param context The context in which we are running.
     */
    public LocationServiceRestrictionLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Class constructor for use with inflation.
     *
     * @param context The context in which we are running.
     * @param attrs   The set of attributes associated with the view in the XML.
     */
    public LocationServiceRestrictionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Class constructor for use with inflation.
     *
     * @param context  The context in which we are running.
     * @param attrs    The set of attributes associated with the view in the XML.
     * @param defStyle The set of style attributes associated with the view.
     */
    public LocationServiceRestrictionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize the widget and perform any setup.
     */
    private void init() {
        // Inflate the base layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_location_service_restriction, this, true);

        // Do basic layout initialization.
        view.setOnTouchListener(mTouchInterceptor);

        // Find the button element.
        TextView btn = (TextView) view.findViewById(R.id.service_restriction_btn);
        TextView desc1 = (TextView) view.findViewById(R.id.service_restriction_desc4);
        // The HTML is parsed so that only the first word is rendered bold.
        desc1.setText(Html.fromHtml("<b>TRANSFLO</b> MOBILE+"));

        // Underline the text.
        btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Then set a click listener.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Attempt to start the system settings activity.
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        // Sets a background resource.
        setBackgroundResource(R.color.bg_window_blue_t);
    }
}
