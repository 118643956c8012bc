/*
 * Renders the slide-to-start row of the load info list. getView accepts only a StartLoadDataModel
 * and builds a view holder only for a newly inflated row. On every bind it resets the slider and
 * points the holder at the model's callbacks listener. The holder registers one unlock listener in
 * its constructor, which forwards to whichever callbacks listener the holder holds at that moment
 * and does nothing when none is set.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SlideToUnlock;

@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_SLIDER)
public class StartLoadDelegateAdapter extends DelegateAdapter {

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

        // Items of any other type are rejected with an exception before the cast.
        if (!(item instanceof StartLoadDataModel)) {
            throw new IllegalArgumentException("Item must be instance of StartDeliveryDataModel");
        }
        StartLoadDataModel dataModel = (StartLoadDataModel) item;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_delivery_info_slider, parent, false);

            //noinspection ConstantConditions
            assert convertView != null;
            final StartLoadViewHolder viewHolder = new StartLoadViewHolder(convertView);
            viewHolder.setOnLoadFullInfoCallbacksListener(dataModel.getData());
            convertView.setTag(viewHolder);
        }

        final StartLoadViewHolder holder = (StartLoadViewHolder)convertView.getTag();
        // Reset on every bind so a recycled row starts from the slider's reset state instead of
        // the position the previous item left.
        holder.mSlideToUnlock.reset();
        // Reassigned on every bind so an unlock reaches the listener of the item shown now.
        holder.setOnLoadFullInfoCallbacksListener(dataModel.getData());
        return convertView;
    }

    public static class StartLoadDataModel implements DelegateAdapterDataModel<LoadInfoAdapter.OnLoadStateCallbacks> {

        private final LoadInfoAdapter.OnLoadStateCallbacks mListener;

        public StartLoadDataModel(LoadInfoAdapter.OnLoadStateCallbacks listener){
            mListener = listener;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_SLIDER;
        }

        @Override
        public LoadInfoAdapter.OnLoadStateCallbacks getData() {
            return mListener;
        }

    }

    public static class StartLoadViewHolder {

        /**
         * Read when the unlock fires, so it can be replaced after construction; while it is null,
         * unlocking has no effect.
         */
        private LoadInfoAdapter.OnLoadStateCallbacks mListener;
        private SlideToUnlock mSlideToUnlock;

        public StartLoadViewHolder(View rootView) {

            // The layout must contain the slider; a missing id fails here with an exception
            // instead of at bind time.
            mSlideToUnlock = (SlideToUnlock) rootView.findViewById(R.id.stu_delivery_start);
            if (mSlideToUnlock == null) {
                throw new IllegalArgumentException("Root view must contain Button with id == R.id.stu_delivery_start");
            }

            mSlideToUnlock.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if(mListener != null){
                        mListener.onDeliveryStarted();
                    }
                }
            });
        }

        public void setOnLoadFullInfoCallbacksListener(LoadInfoAdapter.OnLoadStateCallbacks listener) {
            mListener = listener;
        }

    }
}
