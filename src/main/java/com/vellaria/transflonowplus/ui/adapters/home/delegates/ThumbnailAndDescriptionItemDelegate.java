/*
 * Shows a row with a thumbnail image and a description, with the divider hidden on the last row.
 * bindItem casts to this file's holder and model and calls setThumbnail, setDescription and
 * setIsLast in that order. The model extends the icon-and-text model, passing the description as
 * its text. It stores the intent, thumbnail URL, description and last flag itself, and overrides
 * getData, isLast and getType to return them.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * Delegate showing a thumbnail with a description
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_THUMBNAIL_AND_DESCRIPTION)
public class ThumbnailAndDescriptionItemDelegate extends DelegateAdapter {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_thumbnail_description;
    }

    @Override
    protected DelegateAdapter.ViewHolder createHolder(View root) {
        return new ThumbnailAndDescriptionItemViewHolder(root);
    }

    @Override
    protected void bindItem(ViewHolder holder, Object data) {
        // Both casts throw ClassCastException for other holder or data types, so only
        // TYPE_THUMBNAIL_AND_DESCRIPTION models, whose getType matches the annotation, may be
        // routed here.
        ThumbnailAndDescriptionItemViewHolder castHolder = (ThumbnailAndDescriptionItemViewHolder) holder;
        ThumbnailAndDescriptionItemDataModel castData = (ThumbnailAndDescriptionItemDataModel) data;

        castHolder.setThumbnail(castData.getThumbnailUrl());
        castHolder.setDescription(castData.getmDescription());
        castHolder.setIsLast(castData.isLast());

    }

    /**
     * ViewHolder to show thumbnail and text
     */
    public static class ThumbnailAndDescriptionItemViewHolder extends ViewHolder {
        private ImageView mThumbnail;
        private TextView mDescription;
        private View mDivider;

        public ThumbnailAndDescriptionItemViewHolder(View root) {
            mThumbnail = ((ImageView) root.findViewById(R.id.iv_thumbnail));
            mDescription = (TextView) root.findViewById(R.id.tv_item_description);
            mDivider = root.findViewById(R.id.divider);
        }

        /**
         * An empty description clears the view's current text. A null description throws
         * NullPointerException.
         */
        public void setDescription(String text) {
            if (!text.isEmpty()) {
                mDescription.setText(text);
            } else {
                mDescription.setText("");
            }
        }

        /**
         * When StringUtils.isEmpty is true for the URL, no load starts, a pending load is
         * cancelled and the image view's current drawable is cleared.
         */
        public void setThumbnail(String thumbUrl) {
            if (!StringUtils.isEmpty(thumbUrl)) {
                BaseActivity.sImageLoader.load(thumbUrl).into(mThumbnail);
            } else {
                BaseActivity.sImageLoader.cancelRequest(mThumbnail);
                mThumbnail.setImageDrawable(null);
            }
        }

        /**
         * Hides the divider for the row flagged last and shows it for every other row, so a
         * recycled holder does not keep a stale divider state.
         */
        public void setIsLast(boolean isLast) {
            mDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Data model with thumbnail and text representation
     */
    public static class ThumbnailAndDescriptionItemDataModel extends IconAndTextDelegate.IconAndTextDataModel {

        /**
         * Starts false; setLast sets it and returns the model, so the call can be chained.
         */
        private boolean mIsLast = false;
        private final Intent mIntent;
        private final String thumbnailUrl;
        private final String mDescription;

        public ThumbnailAndDescriptionItemDataModel(Intent data, String thumbnailUrl, String description) {
            // The base model gets icon id 0 and an empty icon URL; no getter in this class reads
            // them back.
            super(data, 0, "", description, false);
            this.thumbnailUrl = thumbnailUrl;
            mDescription = description;
            mIntent = data;
        }

        @Override
        public ThumbnailAndDescriptionItemDataModel setLast(boolean isLast) {
            mIsLast = isLast;
            return this;
        }

        public String getmDescription() {
            return mDescription;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        /**
         * Returns the same flag as isLast.
         */
        public boolean ismIsLast() {
            return mIsLast;
        }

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
            return HomeItemTypes.TYPE_THUMBNAIL_AND_DESCRIPTION;
        }

    }
}
