package com.vellaria.transflonowplus.ui.adapters.chat.all;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * The view adapter for chat item
 */
@DelegateAdapterType(itemType = 2)
public class ChatItemDelegateAdapter extends DelegateAdapter {
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_room;
    }
    
    @Override
    protected DelegateAdapter.ViewHolder createHolder(View convertView) {
        return new ChatViewHolder(convertView);
    }
    
    @Override
    protected void bindItem(DelegateAdapter.ViewHolder tag, Object item) {
        ChatViewHolder holder = (ChatViewHolder) tag;
        // Items of type 1 also reach this method, because the default subclass does not override
        // `bindItem`, so any model routed here must be a `ChatItemDataModel`.
        ChatItemDataModel model = (ChatItemDataModel) item;
        ChatRoomsHelper.ChatRoomHelper data = model.getData();
        
        // `getLabel()` is virtual: here it yields the recipient id, and in the default subclass a
        // string formatted from it.
        holder.recipientIdTextView.setText(model.getLabel());
        holder.recipientNameTextView.setText(data.getRecipientName());
        holder.setHasUnreadMessages(data.hasUnreadMessages());
    }
    
    static class ChatViewHolder extends DelegateAdapter.ViewHolder {
        private ImageView hasUnreadImageView;
        TextView recipientIdTextView;
        TextView recipientNameTextView;
        
        ChatViewHolder(View v) {
            super();
            // These view ids must exist in `list_item_room`; subclass holders inherit these fields
            // and configure them after `super(v)`.
            hasUnreadImageView = (ImageView) v.findViewById(R.id.iv_chats_has_unread);
            recipientIdTextView = (TextView) v.findViewById(R.id.tv_chats_recipient_id);
            recipientNameTextView = (TextView) v.findViewById(R.id.tv_chats_recipient_name);
        }
        
        void setHasUnreadMessages(boolean hasUnread) {
            // Picks the bullet on every bind, so a recycled row never keeps the previous room's
            // read state.
            int i = hasUnread ? R.drawable.bullit_unread : R.drawable.bullit_read;
            hasUnreadImageView.setImageResource(i);
            
        }
    }
    
    public static class ChatItemDataModel extends DelegateAdapterDataModel<ChatRoomsHelper.ChatRoomHelper> {
        
        protected ChatRoomsHelper.ChatRoomHelper mChatModel;
        
        public ChatItemDataModel(ChatRoomsHelper.ChatRoomHelper data) {
            mChatModel = data;
        }
        
        // Parcelable implementation
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the helper as a nested Parcelable; subclasses append their own fields after
            // this.
            dest.writeParcelable(mChatModel, flags);
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * Protected so subclasses can call `super(in)` and then read their extra fields; the
         * helper's class loader is needed to unmarshal the nested Parcelable.
         */
        protected ChatItemDataModel(Parcel in) {
            super();
            this.mChatModel = in.readParcelable(ChatRoomsHelper.ChatRoomHelper.class.getClassLoader());
        }
        
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<ChatItemDataModel> CREATOR = new Creator<ChatItemDataModel>() {
            
            @Override
            public ChatItemDataModel createFromParcel(Parcel in) {
                return new ChatItemDataModel(in);
            }
            
            @Override
            public ChatItemDataModel[] newArray(int size) {
                return new ChatItemDataModel[size];
            }
        };
        
        public String getLabel() {
            return mChatModel.getRecipientId();
        }
        
        @Override
        public ChatRoomsHelper.ChatRoomHelper getData() {
            return mChatModel;
        }
        
        @Override
        public int getType() {
            // Must equal the `itemType` of 2 in this class's annotation.
            return 2;
        }
    }
}
