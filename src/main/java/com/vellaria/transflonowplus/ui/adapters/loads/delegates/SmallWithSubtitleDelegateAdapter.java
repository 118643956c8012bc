/*
 * Renders a title and subtitle row from SmallWithSubtitleDataModel, type 11 as in the annotation,
 * using list_item_small_with_subtitle. The model turns a null title or subtitle into an empty
 * string and carries three display flags. On each bind, getView reads them to hide an empty title,
 * choose the subtitle typeface, optionally switch to monospace and optionally linkify the
 * subtitle. Apart from layout, type number and the error text, the code matches
 * WithSubtitleDelegateAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@DelegateAdapterType(itemType = 11)
public class SmallWithSubtitleDelegateAdapter extends DelegateAdapter {

    public static class SmallWithSubtitleDataModel implements
            DelegateAdapterDataModel<String> {

        private boolean mIsMonoSpace;
        /**
         * Defaults to true, so the two-argument constructor yields a subtitle drawn with FontUtil
         * type 0.
         */
        private boolean mIsSubtitleMarkedOut = true;
        private boolean mAreLinksEnabled;
        private final String mTitle;
        private final String mSubTitle;

        public SmallWithSubtitleDataModel(String title, String subTitle) {
            // Nulls become empty strings so the isEmpty check and setSubtitle in getView never
            // receive null.
            mTitle = title == null ? "" : title;
            mSubTitle = subTitle == null ? "" : subTitle;
        }

        /**
         * Chains first, so null handling runs before the flag overrides the default.
         */
        public SmallWithSubtitleDataModel(String title, String subTitle,
                                          boolean isSubtitleMarkedOut) {
            this(title, subTitle);
            mIsSubtitleMarkedOut = isSubtitleMarkedOut;
        }

        public void setToMonoSpace(boolean isMonoSpace) {
            mIsMonoSpace = isMonoSpace;
        }

        public boolean isMonoSpace() {
            return mIsMonoSpace;
        }

        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getData() {
            return mSubTitle;
        }

        @Override
        public int getType() {
            return 11;
        }

        public boolean isSubtitleMarkedOut() {
            return mIsSubtitleMarkedOut;
        }

        public void setSubtitleMarkedOut(boolean isSubtitleMarkedOut) {
            mIsSubtitleMarkedOut = isSubtitleMarkedOut;
        }

        public void enableLinks(boolean enable) {
            mAreLinksEnabled = enable;
        }

        public boolean areLinksEnabled() {
            return mAreLinksEnabled;
        }
    }

    /**
     * A non-static inner class, so it is built from an adapter instance as getView does; it adds
     * the list_item_subtitle view to the inherited title view.
     */
    public class WithSubtitleViewHolder extends SimpleTextDelegateAdapter.SimpleTextViewHolder {

        private TextView mSubtitleTextView;

        public WithSubtitleViewHolder(View rootView) {
            super(rootView);
            mSubtitleTextView = (TextView) rootView
                    .findViewById(R.id.list_item_subtitle);
        }

        public void setSubtitle(String text) {
            mSubtitleTextView.setText(text);
        }

        public void setSubtitleTypeface(int type) {
            FontUtil.setTypeface(mSubtitleTextView, type);
        }
    }

    @Override
    public View getView(View rootView, ViewGroup viewGroup,
                        LayoutInflater layoutInflater, Object data) {

        // Only this model passes; a WithSubtitleDataModel is rejected, since the two model classes
        // are unrelated.
        if (!(data instanceof SmallWithSubtitleDataModel)) {
            throw new IllegalArgumentException(
                    "Item must be instance of WithSubtitleDataModel");
        }

        SmallWithSubtitleDataModel dataModel = (SmallWithSubtitleDataModel) data;

        if (rootView == null) {
            rootView = layoutInflater.inflate(
                    R.layout.list_item_small_with_subtitle, viewGroup, false);
            assert rootView != null;
            rootView.setTag(new WithSubtitleViewHolder(rootView));
        }

        WithSubtitleViewHolder holder = (WithSubtitleViewHolder) rootView.getTag();
        // An empty title hides the title view. The else branch makes it visible again, so a
        // recycled row that was hidden shows its title.
        if (TextUtils.isEmpty(dataModel.getTitle())) {
            holder.mTextView.setVisibility(View.GONE);
        } else {
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.setText(dataModel.getTitle());
        }
        holder.setSubtitle(dataModel.getData());

        // Marked-out subtitles get FontUtil type 0, others type 1; both branches set a face, so no
        // bind keeps the previous row's face.
        if (dataModel.isSubtitleMarkedOut()) {
            holder.setSubtitleTypeface(0);
        } else {
            holder.setSubtitleTypeface(1);
        }

        // Runs after the FontUtil call, so monospace replaces the face just chosen.
        if (dataModel.isMonoSpace()) {
            holder.mSubtitleTextView.setTypeface(Typeface.MONOSPACE);
        }

        // Linkify.ALL turns web and email addresses, phone numbers and map addresses in the
        // current text into links, so this must follow setSubtitle.
        if (dataModel.areLinksEnabled()) {
            Linkify.addLinks(holder.mSubtitleTextView, Linkify.ALL);
        }

        return rootView;
    }
}
