/*
 * Cursor adapter for one recipient's conversation that mixes timestamp, incoming and outgoing
 * message rows. No row can be selected, and rows whose load id equals the given `loadId` are
 * highlighted.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.recipient;

import android.content.Context;
import android.database.Cursor;

import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;
import com.vellaria.transflonowplus.util.adapters.cursor.BaseDelegatingCursorAdapter;

/**
 * Delegating adapter for recipient messages
 */
@DelegateAdapters(delegateAdapters = {
        TimestampDelegateAdapter.class,
        DispatcherMessageDelegateAdapter.class,
        UserMessageDelegateAdapter.class})
public class RecipientMessageDelegatingAdapter extends BaseDelegatingCursorAdapter {
    private long mLoadId;
    
    public RecipientMessageDelegatingAdapter(Context context, Cursor c, long loadId) {
        super(context, c);
        mLoadId = loadId;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    @Override
    public boolean isHighlighted(Cursor c) {
        // Column 5 is the same load-id column that `BaseMessageDelegateAdapter.getLoadId` reads.
        return c.getLong(5) == mLoadId;
    }
}
