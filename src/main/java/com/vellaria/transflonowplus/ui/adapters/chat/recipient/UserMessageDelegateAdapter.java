/*
 * Renders messages sent by the user, using the user layout. Column 3 supplies the text, and a null
 * or empty value becomes an empty string. The load-number lookup reads column 6, the same column
 * as the base class.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.recipient;

import android.database.Cursor;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

@DelegateAdapterType(itemType = TransFloContract.RecipientMessages.ROW_TYPE_FROM_USER)
public class UserMessageDelegateAdapter extends BaseMessageDelegateAdapter {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_message_user;
    }

    @Override
    protected String createMessageText(Cursor cursor) {
        String message = cursor.getString(3);
        // Null becomes "", which the base class needs because it calls `replace` on the returned
        // text.
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        return message;
    }
    
    @Override
    protected String getLoadNumber(Cursor cursor) {
        return cursor.getString(6);
    }
}
