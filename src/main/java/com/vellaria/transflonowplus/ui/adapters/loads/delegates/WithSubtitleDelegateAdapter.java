/*
 * Renders a title and subtitle row from WithSubtitleDataModel, type 2 as in the annotation,
 * inflating list_item_with_subtitle once per row. getView hides an empty title and sets the
 * subtitle's FontUtil face from the marked-out flag. It then applies monospace and linking only
 * when their flags are on.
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

@DelegateAdapterType(itemType = 2)
public class WithSubtitleDelegateAdapter extends DelegateAdapter {

	public static class WithSubtitleDataModel implements
        DelegateAdapterDataModel<String> {

		private boolean mIsMonoSpace;
		/**
		 * True by default; both-argument construction therefore gives FontUtil type 0 for the
		 * subtitle.
		 */
		private boolean mIsSubtitleMarkedOut = true;
		private boolean mAreLinksEnabled;
		private final String mTitle;
		private final String mSubTitle;

		/**
		 * Null inputs become empty strings, so the title hides rather than showing null.
		 */
		public WithSubtitleDataModel(String title, String subTitle) {
			mTitle = title == null ? "" : title;
			mSubTitle = subTitle == null ? "" : subTitle;
		}

		public WithSubtitleDataModel(String title, String subTitle,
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
			return 2;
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
	 * Built through the adapter instance, since it is an inner class; it keeps the subtitle view
	 * next to the inherited title view.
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

		// Any other model, SmallWithSubtitleDataModel included, is rejected.
		if (!(data instanceof WithSubtitleDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of WithSubtitleDataModel");
		}

		WithSubtitleDataModel dataModel = (WithSubtitleDataModel) data;

		if (rootView == null) {
			rootView = layoutInflater.inflate(
                    R.layout.list_item_with_subtitle, viewGroup, false);
			assert rootView != null;
			rootView.setTag(new WithSubtitleViewHolder(rootView));
		}

		WithSubtitleViewHolder holder = (WithSubtitleViewHolder) rootView.getTag();
        // Visibility is set in both branches because a recycled row may have had its title hidden.
        if (TextUtils.isEmpty(dataModel.getTitle())) {
            holder.mTextView.setVisibility(View.GONE);
        } else {
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.setText(dataModel.getTitle());
        }
        holder.setSubtitle(dataModel.getData());
		
		// Marked out selects type 0, otherwise type 1.
		if (dataModel.isSubtitleMarkedOut()) {
			holder.setSubtitleTypeface(0);
		} else {
			holder.setSubtitleTypeface(1);
		}
		
		// Placed after the FontUtil face so monospace overrides it.
		if(dataModel.isMonoSpace()) {
			holder.mSubtitleTextView.setTypeface(Typeface.MONOSPACE);
		}

		// Links are found in the subtitle text set just above, so the order matters.
		if (dataModel.areLinksEnabled()) {
			Linkify.addLinks(holder.mSubtitleTextView, Linkify.ALL);
		}

		return rootView;
	}
}
