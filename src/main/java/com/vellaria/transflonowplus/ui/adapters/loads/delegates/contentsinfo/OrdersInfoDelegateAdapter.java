/*
 * Renders a row with an order's PO number, order number and contents. getView rejects items that
 * are not an OrdersInfoDataModel. It inflates the layout and attaches an OrdersInfoViewHolder only
 * when no recycled view is given, then writes the three texts through the holder. The PO and order
 * numbers get fixed prefixes, while the contents text is written unchanged. The data model is set
 * only through its constructor.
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
import com.vellaria.transflonowplus.util.FontUtil;

/**
 * Shows PO number, order number and contents of an order
 */
@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_ORDERS_INFO)
public class OrdersInfoDelegateAdapter extends DelegateAdapter {

    /**
     * Unlike the other delegates in this package, this getView also takes an isLast flag, which it
     * passes to the holder after the texts are set.
     */
    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object, boolean isLast) {
        // instanceof is false for null, so a null item is rejected here as well.
        if (!(object instanceof OrdersInfoDataModel)) {
            throw new IllegalArgumentException("Item must be instance of OrdersInfoDataModel");
        }

        OrdersInfoDataModel model = (OrdersInfoDataModel) object;

        // The holder, with its findViewById lookups and typefaces, is built only for a freshly
        // inflated view and reused through the tag afterwards.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contents_orders_info, parent, false);
            assert convertView != null : "convertView equals null";
            convertView.setTag(new OrdersInfoViewHolder(convertView));
        }

        OrdersInfoViewHolder holder = (OrdersInfoViewHolder) convertView.getTag();
        // String concatenation turns a null number into the text "null": a poNumber of null shows
        // "PO# null", while "4512" shows "PO# 4512". The order number follows the same rule with
        // "Order# ".
        holder.setPoNumber("PO# " + model.getPoNumber());
        holder.setOrderNumber("Order# " + model.getOrderNumber());
        holder.setContents(model.getContents());
        holder.setIsLast(isLast);

        return convertView;
    }

    /**
     * View holder for orders info, has PO number, order number and contents
     */
    public static class OrdersInfoViewHolder {

        private TextView mPoNumber;
        private TextView mOrderNumber;
        private TextView mContents;

        /**
         * Looks up each view once and fixes its weight: medium for the PO number, regular for the
         * order number and light for the contents.
         */
        public OrdersInfoViewHolder(View rootView) {
            mPoNumber = (TextView) rootView.findViewById(R.id.tv_po_number);
            FontUtil.setMediumTypeface(mPoNumber);

            mOrderNumber = (TextView) rootView.findViewById(R.id.tv_order_number);
            FontUtil.setRegularTypeface(mOrderNumber);

            mContents = (TextView) rootView.findViewById(R.id.tv_contents);
            FontUtil.setLightTypeface(mContents);
        }

        public void setPoNumber(String poNumber) {
            mPoNumber.setText(poNumber);
        }

        public void setOrderNumber(String orderNumber) {
            mOrderNumber.setText(orderNumber);
        }

        public void setContents(String contents) {
            mContents.setText(contents);
        }

        public void setIsLast(boolean isLast) { }
    }

    /**
     * Data model for orders information
     */
    public static class OrdersInfoDataModel implements DelegateAdapterDataModel<Void> {

        private String mPoNumber;
        private String mOrderNumber;
        private String mContents;
        private boolean mIsLast;

        /**
         * All four values are fixed at construction, and there are no setters.
         */
        public OrdersInfoDataModel(String poNumber, String orderNumber, String contents, boolean isLast) {
            mPoNumber = poNumber;
            mOrderNumber = orderNumber;
            mContents = contents;
            mIsLast = isLast;
        }

        public String getPoNumber() {
            return mPoNumber;
        }

        public String getOrderNumber() {
            return mOrderNumber;
        }

        public String getContents() {
            return mContents;
        }

        public boolean isLast(){
            return mIsLast;
        }

        @Override
        public Void getData() {
            return null;
        }

        @Override
        public int getType() {
            return ContentsItemTypes.TYPE_ORDERS_INFO;
        }
    }
}
