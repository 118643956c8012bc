/*
 * Shows a row of cargo markers: a multistop indicator with a stop count, plus adhesive, fragile
 * and high-value icons that appear only when their flag is set. ContentImageTypesDataModel packs
 * the five values into a SparseArray under keys 0 to 4. getView unpacks them by the same keys,
 * casts them back and passes them to the view holder's setIcons. The keys written in the model
 * constructor and the keys read in getView must therefore stay in step. The layout id comes from
 * getLayoutResourceId, and the holder is built once per inflated row and kept in the row's tag.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.ui.widgets.MultystopView;
import com.vellaria.transflonowplus.util.FontUtil;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_CONTENT_IMAGES)
public class ContentImageTypesDelegateAdapter extends DelegateAdapter {
    /**
     * Supplies this row's layout; getView inflates through this method rather than through a
     * literal id.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_delivery_info_images;
    }

    @Override
    public View getView(
            final View convertView,
            final ViewGroup parent,
            final LayoutInflater inflater,
            final Object item
    ) {
        if (!(item instanceof ContentImageTypesDataModel)) {
            throw new IllegalArgumentException(
                    "Item must be instance of ContentImageTypesDataModel"
            );
        }

        View listItem;
        ContentImageTypesDataModel dataModel = (ContentImageTypesDataModel) item;
        // Only a newly inflated row builds a holder; a recycled row reuses the one already in its
        // tag.
        if (convertView == null) {
            listItem = inflater.inflate(getLayoutResourceId(), parent, false);
            assert listItem != null;

            ContentImageTypesViewHolder viewHolder = new ContentImageTypesViewHolder(listItem);
            listItem.setTag(viewHolder);
        } else {
            listItem = convertView;
        }

        ContentImageTypesViewHolder tag = (ContentImageTypesViewHolder) listItem.getTag();
        // Keys 0, 2, 3 and 4 hold Booleans and key 1 holds an Integer, matching what the model
        // constructor put in. A different stored type fails the cast with ClassCastException. The
        // values are unboxed into setIcons' primitive parameters.
        SparseArray contentTypes = dataModel.getData();
        tag.setIcons(
                (Boolean) contentTypes.get(0),
                (Integer) contentTypes.get(1),
                (Boolean) contentTypes.get(2),
                (Boolean) contentTypes.get(3),
                (Boolean) contentTypes.get(4)
        );

        return listItem;
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class ContentImageTypesViewHolder {
        private MultystopView mMultistopIcon;
        private TextView mAdhesiveIcon;
        private TextView mFragileIcon;
        private TextView mHighValueIcon;

        /**
         * Looks up and styles each marker once per row. A layout without icon_multistop throws
         * NullPointerException at getLabelView.
         */
        public ContentImageTypesViewHolder(View rootView) {
            mMultistopIcon = rootView.findViewById(R.id.icon_multistop);
            FontUtil.setLightTypeface(mMultistopIcon.getLabelView());
            mAdhesiveIcon = rootView.findViewById(R.id.icon_adhesive);
            FontUtil.setLightTypeface(mAdhesiveIcon);
            mFragileIcon = rootView.findViewById(R.id.icon_fragile);
            FontUtil.setLightTypeface(mFragileIcon);
            mHighValueIcon = rootView.findViewById(R.id.icon_high_value);
            FontUtil.setLightTypeface(mHighValueIcon);
        }

        /**
         * Runs on every bind and sets every marker both ways, so a recycled row keeps nothing from
         * its previous item.
         */
        public void setIcons(
                final boolean multiStop,
                final int stopNumber,
                final boolean adhesive,
                final boolean fragile,
                final boolean highValue
        ) {
            // The multistop flag and the stop count go through two separate setMultystop
            // overloads, and both are applied each time.
            mMultistopIcon.setMultystop(multiStop);
            mMultistopIcon.setMultystop(stopNumber);
            // GONE rather than INVISIBLE, so hidden icons take no space and the visible ones close
            // up.
            mAdhesiveIcon.setVisibility(adhesive ? View.VISIBLE : View.GONE);
            mFragileIcon.setVisibility(fragile ? View.VISIBLE : View.GONE);
            mHighValueIcon.setVisibility(highValue ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class ContentImageTypesDataModel implements DelegateAdapterDataModel<SparseArray> {
        private final SparseArray mContentTypes;

        /**
         * Example: (true, 3, false) stores {0: true, 1: 3, 2: false, 3: false, 4: false}. The row
         * then shows the multistop marker with 3 and hides the other three icons.
         */
        public ContentImageTypesDataModel(
                final boolean multiStop,
                final int stopNumber,
                final boolean adhesive) {
            this(multiStop, stopNumber, adhesive, false, false);
        }

        public ContentImageTypesDataModel(
                final boolean multiStop,
                final int stopNumber,
                final boolean adhesive,
                final boolean fragile) {
            this(multiStop, stopNumber, adhesive, fragile, false);
        }

        public ContentImageTypesDataModel(
                final boolean multiStop,
                final int stopNumber,
                final boolean adhesive,
                final boolean fragile,
                final boolean highValue
        ) {
            // Starts with capacity 0 and grows as the five entries are added. The raw SparseArray
            // stores boxed values, so the booleans become Boolean and the int becomes Integer.
            // getView's casts depend on this.
            mContentTypes = new SparseArray(0);
            mContentTypes.put(0, multiStop);
            mContentTypes.put(1, stopNumber);
            mContentTypes.put(2, adhesive);
            mContentTypes.put(3, fragile);
            mContentTypes.put(4, highValue);
        }

        @Override
        public SparseArray getData() {
            return mContentTypes;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_CONTENT_IMAGES;
        }
    }
}
