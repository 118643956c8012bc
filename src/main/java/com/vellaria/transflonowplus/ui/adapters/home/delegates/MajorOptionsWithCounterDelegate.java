/*
 * Shows a major option with a counter, reusing the badge delegate's holder and asynchronous badge
 * loading but with the counter layout and its own item type. bindItem calls the badge delegate's
 * binding, which already starts a badge load. It then calls setBagdeInfo again with the same
 * loader, so the second call cancels the first task and starts a new one.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

@DelegateAdapterType(itemType = HomeItemTypes.TYPE_MAJOR_OPTION_COUNTER)
public class MajorOptionsWithCounterDelegate extends MajorOptionsWithBadgeDelegate {

    @Override
    protected DelegateAdapter.ViewHolder createHolder(View root) {
        return new MajorOptionsWithBadgeViewHolder(root);
    }

    @Override
    protected void bindItem(DelegateAdapter.ViewHolder holder, Object data) {
        super.bindItem(holder, data);
        if (data instanceof MajorOptionsWithBadgeDataModel) {
            MajorOptionsWithBadgeViewHolder castHolder = (MajorOptionsWithBadgeViewHolder) holder;
            MajorOptionsWithCounterDataModel castModel = (MajorOptionsWithCounterDataModel) data;
            castHolder.setBagdeInfo(castModel.getDelegate());
        }
    }

    /**
     * The layout must still provide tv_badge_data, since the holder used here is the badge holder.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_home_icon_and_text_counter;
    }

    public static class MajorOptionsWithCounterDataModel extends MajorOptionsWithBadgeDataModel {

        public MajorOptionsWithCounterDataModel(Intent intent, int iconId, String urlIcon, String text, boolean noTint, BadgeValueLoaderDelegate delegate) {
            super(intent, iconId, urlIcon, text, noTint, delegate);
        }

        @Override
        public int getType() {
            return HomeItemTypes.TYPE_MAJOR_OPTION_COUNTER;
        }
    }
}
