/*
 * Renders messages that arrive from the recipient, using the dispatcher layout. The message text
 * is built as HTML: a bold sender-name prefix is added when the name column is non-empty, followed
 * by the message body.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.recipient;

import android.database.Cursor;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

@DelegateAdapterType(itemType = TransFloContract.RecipientMessages.ROW_TYPE_FROM_RECIPIENT)
public class DispatcherMessageDelegateAdapter extends BaseMessageDelegateAdapter {
    private static final String TAG = Log.getNormalizedTag(DispatcherMessageDelegateAdapter.class);

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_message_dispatcher;
    }

    @Override
    protected String createMessageText(Cursor cursor) {
        String message = "";
        String name = cursor.getString(4);
        if (name != null && !name.equals("")) {
            // The name is HTML-escaped, while the body from column 3 is not, so markup in the body
            // is rendered. For example, name "Ann" and text "Hi" give "<b>Ann: </b>Hi".
            message += "<b>" + TextUtils.htmlEncode(name) + ": </b>";
        }
        String text = cursor.getString(3);
        if (text != null) {
            message += text;
        }
        return message;
    }

}
