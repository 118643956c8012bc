/*
 * Compound view that inflates its layout into itself and shows a stop counter badge only for more
 * than two stops, hiding itself otherwise; every constructor runs init so the child references
 * exist before any setter is called.
 */
package com.vellaria.transflonowplus.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

public class MultystopView extends LinearLayout {

    private TextView mMultystopBadge;
    private TextView mMultistopLabel;
    private TextView mMultistopIcon;

    public MultystopView(Context context) {
        super(context);
        init(context);
    }

    public MultystopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultystopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultystopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout's children directly to this view, which is
     * why the findViewById lookups below must come after inflation.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_multystop_icon, this, true);
        setOrientation(VERTICAL);

        mMultystopBadge = findViewById(R.id.tv_mutlystop_counter);
        mMultistopLabel = findViewById(R.id.text_multistop);
        mMultistopIcon = findViewById(R.id.tv_mutlystop_icon);
    }

    /**
     * GONE also removes the view from layout space, unlike INVISIBLE.
     */
    public void setMultystop(boolean isMultystop) {
        setVisibility(isMultystop ? VISIBLE : GONE);

    }

    /**
     * A count of 3 shows the view with badge text "3"; counts of 2, 1, 0 or below hide both the
     * badge and the view.
     */
    public void setMultystop(int stopsCount) {
        if (stopsCount > 2) {
            setMultystop(true);
            mMultystopBadge.setVisibility(VISIBLE);

            mMultystopBadge.setText(String.valueOf(stopsCount));
        } else {
            mMultystopBadge.setVisibility(GONE);
            setMultystop(false);
        }

    }

    public TextView getLabelView() {
        return mMultistopLabel;
    }
}
