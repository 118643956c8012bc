/*
 * Date separator rows for the conversation, built without a layout file. `createView` creates a
 * centred TextView in code with the medium typeface. `bindItem` reads the `_id` column as
 * milliseconds since the epoch and shows the bold day part followed by the plain time. Both
 * formatters are static and share the default locale that was current when the class loaded.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.recipient;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DelegateAdapterType(itemType = TransFloContract.RecipientMessages.ROW_TYPE_DATE)
public class TimestampDelegateAdapter extends DelegateAdapter {
    /**
     * The pattern ends in ", " so the time can be appended directly; because the locale is fixed
     * at class load, a later change of system locale is not picked up.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EE, MMM dd, ", Locale.getDefault());
    /**
     * "hh" is the 12-hour clock with a leading zero, and "a" adds the AM/PM marker.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    @Override
    protected int getLayoutResourceId() {
        // No resource is used, since `createView` is overridden and never inflates anything.
        return 0;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        TextView timestampTextView = new TextView(parent.getContext());
        timestampTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        FontUtil.setMediumTypeface(timestampTextView);
        return timestampTextView;
    }

    @Override
    protected ViewHolder createHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindItem(DelegateAdapter.ViewHolder tag, Object item) {
        ViewHolder holder = (ViewHolder) tag;
        Cursor cursor = (Cursor) item;
        // For date rows the `_id` column carries the timestamp in milliseconds; it is looked up by
        // name, unlike the fixed column indexes the message delegates use.
        long timestamp = cursor.getLong(cursor.getColumnIndex("_id"));

        Date date = new Date(timestamp);
        Spannable timeSpannable = makeTimeSpannable(date);

        holder.timestamp.setText(timeSpannable);
    }

    private Spannable makeTimeSpannable(Date date) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String daysString = dayFormat.format(date);
        SpannableString daysSpannable = new SpannableString(daysString);
        StyleSpan daysSpan = new StyleSpan(Typeface.BOLD);
        // `SPAN_INCLUSIVE_EXCLUSIVE` limits the bold style to the day text, so the time appended
        // after it stays regular.
        daysSpannable.setSpan(daysSpan, 0, daysString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        builder.append(daysSpannable);
        
        String timeString = timeFormat.format(date);
        builder.append(timeString);
        
        return builder;
    }

    /**
     * Store the view values of an item row
     * 
     */
    static class ViewHolder extends DelegateAdapter.ViewHolder {
        TextView timestamp;

        ViewHolder(View v) {
            // The whole row view is the TextView built in `createView`.
            timestamp = (TextView) v;
        }
    }

}
