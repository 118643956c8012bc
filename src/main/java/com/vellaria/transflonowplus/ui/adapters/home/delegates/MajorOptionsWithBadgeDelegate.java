/*
 * Shows an icon-and-text home item with an extra badge whose text is fetched off the main thread.
 * bindItem first lets the base delegate bind the icon and label. It then hands the model's
 * BadgeValueLoaderDelegate to the holder, which starts a BindBadgeValueAsync task. That task calls
 * GetBadgeValue in the background and writes the result into tvBadge on the main thread. Each
 * holder keeps at most one task reference and cancels the previous task on every rebind.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

@DelegateAdapterType(itemType = HomeItemTypes.TYPE_MAJOR_OPTION_BADGE)
public class MajorOptionsWithBadgeDelegate extends IconAndTextDelegate {

    @Override
    protected DelegateAdapter.ViewHolder createHolder(View root) {
        return new MajorOptionsWithBadgeViewHolder(root);
    }

    @Override
    protected void bindItem(DelegateAdapter.ViewHolder holder, Object data) {
        super.bindItem(holder, data);
        // Only badge models carry a loader; other icon-and-text models are bound by the base class
        // alone, and the badge view keeps whatever state it had.
        if (data instanceof MajorOptionsWithBadgeDataModel) {
            MajorOptionsWithBadgeViewHolder castHolder = (MajorOptionsWithBadgeViewHolder) holder;
            MajorOptionsWithBadgeDataModel castModel = (MajorOptionsWithBadgeDataModel) data;
            castHolder.setBagdeInfo(castModel.getDelegate());
        }
    }

    /**
     * The layout must contain tv_badge_data, because the holder constructor looks it up by that
     * id.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_home_icon_and_text_badge;
    }

    public static class MajorOptionsWithBadgeViewHolder extends IconAndTextViewHolder {

        protected TextView tvBadge;

        private BindBadgeValueAsync badgeTask;

        public MajorOptionsWithBadgeViewHolder(View root) {
            super(root);
            tvBadge = (TextView) root.findViewById(R.id.tv_badge_data);
        }

        /**
         * A recycled holder may still have a load running for its previous item. A cancelled
         * AsyncTask does not call onPostExecute, so that stale value never reaches tvBadge.
         * cancel(false) lets a GetBadgeValue call that has already started finish without
         * interrupting it. A null loader hides the badge at once, and no task is started.
         */
        protected void setBagdeInfo(MajorOptionsWithBadgeDataModel.BadgeValueLoaderDelegate delegate) {
            if (badgeTask != null) {
                badgeTask.cancel(false);
                badgeTask = null;
            }
            if (delegate == null) {
                tvBadge.setVisibility(View.GONE);
                return;
            }
            badgeTask = new BindBadgeValueAsync();
            badgeTask.execute(delegate);
        }

        @Override
        protected void prepareTextView(TextView textView) {
            FontUtil.setLightTypeface(textView);
        }

        /**
         * Runs the loader passed to execute on a background thread and publishes its string to the
         * view on the main thread.
         */
        private class BindBadgeValueAsync extends AsyncTask<MajorOptionsWithBadgeDataModel.BadgeValueLoaderDelegate, String, String> {

            @Override
            protected void onPostExecute(String badgeInfo) {
                super.onPostExecute(badgeInfo);
                // A null or empty badge string hides the badge rather than leaving an empty view
                // visible.
                if (TextUtils.isEmpty(badgeInfo)) {
                    tvBadge.setVisibility(View.GONE);
                } else {
                    tvBadge.setText(badgeInfo);
                    tvBadge.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected String doInBackground(MajorOptionsWithBadgeDataModel.BadgeValueLoaderDelegate... badgeValueLoaderDelegates) {
                // Only the first loader is read; setBagdeInfo always passes exactly one.
                return badgeValueLoaderDelegates[0].GetBadgeValue();
            }

        }
    }

    public static class MajorOptionsWithBadgeDataModel extends IconAndTextDelegate.IconAndTextDataModel {

        protected BadgeValueLoaderDelegate delegate;

        public MajorOptionsWithBadgeDataModel(Intent intent, int iconId, String urlIcon, String text, boolean noTint, BadgeValueLoaderDelegate delegate) {
            super(intent, iconId, urlIcon, text, noTint);
            this.delegate = delegate;
        }

        public BadgeValueLoaderDelegate getDelegate() {
            return this.delegate;
        }

        /**
         * Implemented by callers to produce the badge text; it is called on the AsyncTask's
         * background thread, not the main thread.
         */
        public interface BadgeValueLoaderDelegate {
            String GetBadgeValue();
        }

        @Override
        public int getType() {
            return HomeItemTypes.TYPE_MAJOR_OPTION_BADGE;
        }
    }
}
