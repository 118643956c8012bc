/*
 * Adapter for the chat list that mixes header, default-chat and chat rows from a list of data
 * models, using the delegates registered for types 0, 1 and 2. Header rows are disabled, so only
 * chat rows respond to clicks.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.all;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;
import com.vellaria.transflonowplus.util.adapters.array.BaseDelegatingAdapter;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.List;

/**
 * Delegating adapter for chats list
 */
@DelegateAdapters(delegateAdapters = {HeaderDelegateAdapter.class, ChatItemDefaultDelegateAdapter.class, ChatItemDelegateAdapter.class})
public class ChatsDelegatingAdapter extends BaseDelegatingAdapter {
    
    public ChatsDelegatingAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        super(context, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask `isEnabled` for each position instead of treating
        // every row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The type comes from each model's `getType()`, via the base adapter.
        int itemType = getItemType(position);
        // headers (type 0) are not clickable
        return itemType != 0;
    }
}
