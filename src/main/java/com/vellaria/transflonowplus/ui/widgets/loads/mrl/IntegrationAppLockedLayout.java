package com.vellaria.transflonowplus.ui.widgets.loads.mrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

/**
 * Full overlay that blocks the screen while the app is locked. Its message is set through
 * MsgSetText.
 */
public class IntegrationAppLockedLayout extends RelativeLayout {
    private TextView msg;

    public IntegrationAppLockedLayout(Context context) {
        super(context);
        init();
    }

    public IntegrationAppLockedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntegrationAppLockedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Should restrict all touches in order to prevent user interaction.   */
    private View.OnTouchListener mTouchInterceptor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Consume the event so it is never forwarded.
            return true;
        }
    };

    /** Initialize the widget and perform any setup. */
    private void init() {
        // Inflate the base layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_locked_by_fleet, this, true);

        // Do basic layout initialization.
        view.setOnTouchListener(mTouchInterceptor);

        // Sets a background resource.
        setBackgroundResource(R.color.bg_window_blue_t);
        msg = (TextView) findViewById(R.id.app_locked_message);
    }

    /**
     * Works only after construction, since msg is assigned in init.
     */
    public void MsgSetText(String txt)
    {
        msg.setText(txt);
    }

}
