/*
 * Renders a row with a load's weight and cube values exactly as given, with no formatting. getView
 * rejects items that are not a WeightCubesDataModel and inflates the layout and builds a
 * WeightCubesViewHolder only for a new view. It then sets both texts on every call so that a
 * recycled row shows the current model. The holder fails fast if either TextView is missing, and
 * the data model cannot change after construction.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

/**
 * Represents weight and cubes information of the Load
 */
@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_WEIGHT_VOLUME)
public class WeightCubesDelegateAdapter extends DelegateAdapter {

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object) {
        // instanceof is false for null, so a null item is rejected with IllegalArgumentException.
        if (!(object instanceof WeightCubesDataModel)) {
            throw new IllegalArgumentException("Item must be instance of WeightCubesDataModel");
        }

        WeightCubesDataModel model = (WeightCubesDataModel) object;

        // Only a fresh view is inflated and given a holder; a recycled view already carries its
        // holder as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contents_weight_cubes, parent, false);
            assert convertView != null : "convertView equals null";
            convertView.setTag(new WeightCubesViewHolder(convertView));
        }

        WeightCubesViewHolder holder = (WeightCubesViewHolder) convertView.getTag();
        holder.setWeightText(model.getWeightValue());
        holder.setVolumeText(model.getVolumeValue());

        return convertView;
    }

    /**
     * View holder for weight and cubes values
     */
    public static class WeightCubesViewHolder {

        private TextView mWeightTextView;
        private TextView mVolumeTextView;

        /**
         * Throws IllegalArgumentException when the layout lacks either view, so a layout error
         * shows up when the row is first built rather than at a later setText. No typeface is
         * applied here.
         */
        public WeightCubesViewHolder(View rootView) {
            mWeightTextView = (TextView) rootView.findViewById(R.id.tv_weight_value);
            if (mWeightTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_weight_value");
            }

            mVolumeTextView = (TextView) rootView.findViewById(R.id.tv_cubes_value);
            if (mVolumeTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_volume_value");
            }
        }

        public void setWeightText(String weightText) {
            mWeightTextView.setText(weightText);
        }

        public void setVolumeText(String volumeText) {
            mVolumeTextView.setText(volumeText);
        }
    }

    public static class WeightCubesDataModel implements DelegateAdapterDataModel<Void> {

        private String mWeightValue;
        private String mVolumeValue;

        /**
         * Values are stored as given, so null or empty strings reach setText unchanged.
         */
        public WeightCubesDataModel(String weightValue, String volumeValue) {
            mWeightValue = weightValue;
            mVolumeValue = volumeValue;
        }

        public String getWeightValue() {
            return mWeightValue;
        }

        public String getVolumeValue() {
            return mVolumeValue;
        }

        @Override
        public Void getData() {
            return null;
        }

        /**
         * Same constant as the itemType in the class annotation.
         */
        @Override
        public int getType() {
            return ContentsItemTypes.TYPE_WEIGHT_VOLUME;
        }
    }
}
