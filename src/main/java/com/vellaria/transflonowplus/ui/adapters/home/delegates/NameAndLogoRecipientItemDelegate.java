/*
 * Shows a recipient row with an optional logo, the recipient id as its title, an optional
 * description and a divider. bindItem casts the holder and data to this file's types and pushes
 * each field through the holder's setters. setIcon runs before the text setters and resizes both
 * text views depending on whether a logo URL is present. The data model extends the icon-and-text
 * model but keeps its own copies of the intent, logo URL, recipient id, description and last-item
 * flag. Its overridden getters serve those copies.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * Delegate showing a recipient's name, description and optional logo
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_RECIPIENT_OPTION)
public class NameAndLogoRecipientItemDelegate extends DelegateAdapter {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_text_logo_recipient;
    }

    @Override
    protected DelegateAdapter.ViewHolder createHolder(View root) {
        return new NameAndLogoRecipientItemViewHolder(root);
    }

    @Override
    protected void bindItem(ViewHolder holder, Object data) {
        // Both casts throw ClassCastException for any other holder or model type, so only this
        // file's holder and TYPE_RECIPIENT_OPTION models may reach this method.
        NameAndLogoRecipientItemViewHolder castHolder = (NameAndLogoRecipientItemViewHolder) holder;
        NameAndLogoRecipientItemDataModel castData = (NameAndLogoRecipientItemDataModel) data;

        castHolder.setIcon(castData.getmLogoUrl());
        castHolder.setRecipient(castData.getmRecipientId());
        castHolder.setDescription(castData.getmDescription());
        castHolder.setIsLast(castData.isLast());

    }

    /**
     * ViewHolder to show icon and text
     */
    public static class NameAndLogoRecipientItemViewHolder extends ViewHolder {
        private ImageView mIconView;
        private TextView mRecipientView;
        private TextView mDescriptionView;
        private View mDivider;

        private LinearLayout fleetInfo;

        public NameAndLogoRecipientItemViewHolder(View root) {
            mIconView = ((ImageView) root.findViewById(R.id.iv_item_home_icon));
            mRecipientView = (TextView) root.findViewById(R.id.tv_item_home_text);
            mDescriptionView = (TextView) root.findViewById(R.id.tv_item_description);
            mDivider = root.findViewById(R.id.divider);
            fleetInfo = (LinearLayout) root.findViewById(R.id.fleet_information);
        }

        public void setRecipient(String text) {
            mRecipientView.setText(text);
        }

        public void setDescription(String text) {
            // text must not be null, since isEmpty is called on it directly; an empty string hides
            // the description so it takes no space in the row.
            if (text.isEmpty()) {
                mDescriptionView.setVisibility(View.GONE);
            } else {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setText(text);
            }
        }

        public void setIcon(String logoUrl) {
            // StringUtils.isEmpty on the URL picks the layout. With a logo, the icon is shown and
            // loaded through the shared image loader, and the text shrinks to 15 and 10 scaled
            // pixels. Without one, the icon is hidden and the text grows to 24 and 13.
            if (!StringUtils.isEmpty(logoUrl)) {
                mIconView.setVisibility(View.VISIBLE);
                BaseActivity.sImageLoader.load(logoUrl).into(mIconView);
                mRecipientView.setTextSize(15f);
                mDescriptionView.setTextSize(10f);

                // Both text views get wrap-content width and height, copied from one
                // FrameLayout.LayoutParams into new LinearLayout.LayoutParams so they fit the
                // LinearLayout parent.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
                mRecipientView.setLayoutParams(new LinearLayout.LayoutParams(params));
                mDescriptionView.setLayoutParams(new LinearLayout.LayoutParams(params));

            } else {
                mIconView.setVisibility(View.GONE);
                mRecipientView.setTextSize(24f);
                mDescriptionView.setTextSize(13f);
            }
        }

        /**
         * Hides the divider under the last row and shows it on every other row, so a recycled
         * holder does not keep the previous item's state.
         */
        public void setIsLast(boolean isLast) {
            mDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Data model with icon and text representation
     */
    public static class NameAndLogoRecipientItemDataModel extends IconAndTextDelegate.IconAndTextDataModel {

        /**
         * Defaults to false; setLast sets it and returns this, so the call can be chained while
         * the list is built.
         */
        private boolean mIsLast = false;
        private final Intent mIntent;
        private final String mLogoUrl;
        private final String mRecipientId;
        private final String mDescription;

        public NameAndLogoRecipientItemDataModel(Intent data, String logoUrl, String recipientId, String description) {
            // The base model gets icon id 0, an empty icon URL and the description as its text;
            // the getters below read this class's own fields instead.
            super(data, 0, "", description, false);
            mLogoUrl = logoUrl;
            mRecipientId = recipientId;
            mDescription = description;
            mIntent = data;
        }

        @Override
        public NameAndLogoRecipientItemDataModel setLast(boolean isLast) {
            mIsLast = isLast;
            return this;
        }

        public String getmDescription() {
            return mDescription;
        }

        public String getmLogoUrl() {
            return mLogoUrl;
        }

        public String getmRecipientId() { return mRecipientId; }

        @Override
        public boolean isLast() {
            return mIsLast;
        }

        @Override
        public Intent getData() {
            return mIntent;
        }

        @Override
        public int getType() {
            return HomeItemTypes.TYPE_RECIPIENT_OPTION;
        }

    }
}
