/*
 * Renders a text-bearing layout into bitmaps and wraps two of them in a state list, so a thumb
 * shows one image while pressed and another in every other state. getThumbBackground builds both
 * images through printThumbBitmap, which inflates the layout, sizes it to its natural
 * measurements, lays it out and draws it onto an ARGB bitmap that becomes a BitmapDrawable.
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DrawableUtils {
    public static Drawable getThumbBackground(Context context, int thumbLayoutId, int thumbPressedLayoutId, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        Drawable defaultDrawable = printThumbBitmap(inflater, thumbLayoutId, resources, text);
        Drawable pressedDrawable = printThumbBitmap(inflater, thumbPressedLayoutId, resources, text);

        StateListDrawable listDrawable = new StateListDrawable();
        // The pressed entry must be added before the wild card: StateListDrawable uses the first
        // matching entry, and StateSet.WILD_CARD matches every state, so reversing the order would
        // hide the pressed image.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        listDrawable.addState(StateSet.WILD_CARD, defaultDrawable);
        return listDrawable;
    }

    private static Drawable printThumbBitmap(LayoutInflater inflater, int thumbLayoutId, Resources resources, String text) {
        // The root view of the layout must be a TextView, otherwise this cast throws
        // ClassCastException.
        TextView thumb = (TextView) inflater.inflate(thumbLayoutId, null);
        assert thumb != null;
        // The text is only replaced when StringUtils.isEmpty reports it as non-empty; otherwise
        // the text defined in the layout is drawn.
        if (!StringUtils.isEmpty(text)) {
            thumb.setText(text);
        }


        // An UNSPECIFIED spec lets the view take whatever size its content wants. The layout call
        // is what sets getWidth and getHeight; without it both stay 0 and Bitmap.createBitmap
        // would throw IllegalArgumentException.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        thumb.measure(measureSpec, measureSpec);
        thumb.layout(0, 0, thumb.getMeasuredWidth(), thumb.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets the canvas by the view's scroll position, so scrolled content lands at the
        // bitmap's origin.
        canvas.translate(-thumb.getScrollX(), -thumb.getScrollY());
        thumb.draw(canvas);

        return new BitmapDrawable(resources, bitmap);
    }
}
