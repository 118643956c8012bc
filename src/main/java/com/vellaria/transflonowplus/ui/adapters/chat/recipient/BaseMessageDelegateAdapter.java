/*
 * Shared view logic for message rows bound from a cursor. `createView` inflates the subclass
 * layout and caps the message width at four fifths of the display width, which is computed on
 * first use. `bindItem` asks the subclass for the text, turns newlines into `<br>`, and renders
 * the result as HTML with clickable links. When the row has a load number, `bindItem` also shows
 * it as an underlined badge that opens the load screen. Cursor columns 5, 6 and 7 hold the load
 * id, the load number and the recipient id.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.recipient;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;

public abstract class BaseMessageDelegateAdapter extends DelegateAdapter {

    /**
     * -1 marks the width as not yet computed; `init` fills it once and it is reused for every
     * later view.
     */
    private int mMaxWidth = -1;

    @Override
    protected ViewHolder createHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = super.createView(inflater, parent);
        // `init` must run before `setMaxWidth`, or the first view would receive the -1 sentinel.
        init(parent.getContext());
        TextView textView = (TextView)v.findViewById(R.id.tv_message_text);
        textView.setMaxWidth(mMaxWidth);
        v.invalidate();
        return v;
    }
    
    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        if (mMaxWidth == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            // Dividing by the double 5d avoids integer truncation; for example, a 1080-pixel
            // display gives 864 and a 720-pixel display gives 576.
            mMaxWidth = (int) (width * 4 / 5d);
        }
    }

    @Override
    protected void bindItem(DelegateAdapter.ViewHolder tag, Object item) {
        ViewHolder holder = (ViewHolder) tag;
        final Cursor cursor = (Cursor) item;
        String messageText = createMessageText(cursor);
        String loadNumber = getLoadNumber(cursor);
        // Declared final so the click listener below can capture the values for this row.
        final long loadId = getLoadId(cursor);
        final String recipientId = getRecipientId(cursor);
        
        if (!TextUtils.isEmpty(loadNumber)) {
            holder.badge.setText(loadNumber);
            holder.badge.setVisibility(View.VISIBLE);
            // `isHighlighted()` selects the primary badge style instead of the secondary one.
            if (isHighlighted()) {
                holder.badge.setTextAppearance(holder.badge.getContext(), R.style.message_badge_primary);
            } else {
                holder.badge.setTextAppearance(holder.badge.getContext(), R.style.message_badge_secondary);
            }
            // Underline is set after the text appearance, because it replaces the whole paint-flag
            // set with just the underline flag.
            holder.badge.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // A new listener is set on every bind, so a recycled badge opens the load of the row
            // it now shows.
            holder.badge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openLoad(v.getContext(), recipientId, loadId);
                }
            });
        } else {
            // Hiding the badge is required because a recycled view may still show a previous row's
            // badge.
            holder.badge.setVisibility(View.GONE);
        }
        
        // Newlines must become `<br>` before HTML parsing, because `Html.fromHtml` treats raw
        // newlines as plain whitespace.
        messageText = messageText.replace("\n", "<br>");
        
        holder.text.setText(Html.fromHtml(messageText));
        // Without this movement method, links produced by the HTML would display but could not be
        // tapped.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void openLoad(Context context, String recipientId, long loadId) {
        Intent intent = LoadInfoActivity.getIntent(context, recipientId, loadId);
        context.startActivity(intent);
    }

    /**
     * Store the view values of an item row
     * 
     */
    static class ViewHolder extends DelegateAdapter.ViewHolder {
        TextView text;
        TextView badge;

        ViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.tv_message_text);
            badge = (TextView) v.findViewById(R.id.tv_message_badge);
        }
    }
    
    /**
     * Must not return null, since `bindItem` calls `replace` on the result.
     */
    protected abstract String createMessageText(Cursor cursor);
    
    protected String getLoadNumber(Cursor cursor) {
        return cursor.getString(6);
    }
    
    protected long getLoadId(Cursor cursor) {
        return cursor.getLong(5);
    }
    
    protected String getRecipientId(Cursor cursor) {
        return cursor.getString(7);
    }
}
