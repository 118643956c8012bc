/*
 * Type 1 chat-room rows, which reuse the parent's room layout and binding but differ in two ways.
 * The holder gives the recipient id view a medium typeface once, at creation. The data model
 * replaces the raw recipient id with a label built from a string resource. Parcelling writes the
 * parent's chat model first and then the label, and the Parcel constructor reads them back in that
 * same order.
 */
package com.vellaria.transflonowplus.ui.adapters.chat.all;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * Type 1 must agree with `getType()` below so that lists built from these models pick this
 * delegate.
 */
@DelegateAdapterType(itemType = 1)
public class ChatItemDefaultDelegateAdapter extends ChatItemDelegateAdapter {
    
    @Override
    protected DelegateAdapter.ViewHolder createHolder(View convertView) {
        return new ChatDefaultViewHolder(convertView);
    }
    
    static class ChatDefaultViewHolder extends ChatViewHolder {
        
        ChatDefaultViewHolder(View v) {
            super(v);
            // The typeface is applied once when the holder is built, so recycled type 1 views keep
            // it without re-applying it on every bind.
            FontUtil.setMediumTypeface(recipientIdTextView);
        }
        
    }
    
    public static class ChatItemDefaultDataModel extends ChatItemDataModel implements Parcelable {
        private String mLabel;
        
        public ChatItemDefaultDataModel(Context context, ChatRoomsHelper.ChatRoomHelper data) {
            super(data);
            // Formatted once at construction using `mChatModel`, which `super(data)` has already
            // set; a later change to the recipient id or locale is not reflected in the label.
            mLabel = context.getString(R.string.label_chat_room_default, mChatModel.getRecipientId());
        }
        
        @Override
        public String getLabel() {
            return mLabel;
        }
        
        @Override
        public int getType() {
            return 1;
        }
        
        // Parcelable implementation
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent writes the chat model first; the constructor below must call `super(in)`
            // before reading the label, or the fields are read out of order.
            super.writeToParcel(dest, flags);
            dest.writeString(mLabel);
        }
        
        private ChatItemDefaultDataModel(Parcel in) {
            super(in);
            mLabel = in.readString();
        }
        
        @SuppressWarnings("hiding")
        public static Parcelable.Creator<ChatItemDefaultDataModel> CREATOR = new Creator<ChatItemDefaultDataModel>() {
            
            @Override
            public ChatItemDefaultDataModel[] newArray(int size) {
                return new ChatItemDefaultDataModel[size];
            }
            
            @Override
            public ChatItemDefaultDataModel createFromParcel(Parcel source) {
                return new ChatItemDefaultDataModel(source);
            }
        };
        
    }
    
}
