/*
 * Renders a stop's company name, raw address lines, city/state/zip line, contact name and phone as
 * one list row. LoadStopsInfoDataModel reads these from the stop's DirectionModel once, in its
 * constructor, and trims the company and raw lines. getView then copies the stored strings into a
 * LoadStopsInfoViewHolder cached in the row's tag. Each holder setter hides its TextView for null
 * or empty text and shows it otherwise, so missing parts collapse instead of leaving blank lines.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.DirectionModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

/**
 * Item type 0 is the same value LoadStopsInfoDataModel.getType returns.
 */
@DelegateAdapterType(itemType = 0)
public class LoadStopsInfoDelegateAdapter extends DelegateAdapter {

    public LoadStopsInfoDelegateAdapter() {
        super();
    }

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object) {

        if(object instanceof LoadStopsInfoDataModel) {
            LoadStopsInfoDataModel model = (LoadStopsInfoDataModel) object;

            LoadStopsInfoViewHolder holder;
            // Views and typefaces are looked up only for a newly inflated row; a recycled row
            // reuses the holder kept in its tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_stop_info, parent, false);
                holder = new LoadStopsInfoViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LoadStopsInfoViewHolder) convertView.getTag();
            }

            // Every setter resets visibility as well as text, so a reused row never keeps a field
            // that the new stop lacks.
            holder.setCompanyName(model.mCompanyName);
            holder.setRawLine1(model.mRawLine1);
            holder.setRawLine2(model.mRawLine2);
            holder.setRawLine3(model.mRawLine3);
            holder.setAddress(model.mAddress);
            holder.setPhoneNumber(model.mPhoneNumber);
            holder.setContactName(model.mContactName);

            return convertView;

        } else {
            throw new IllegalArgumentException("Item must be instance of DeliveryStopsInfoDataModel");
        }
    }

    /**
     * All display strings are final and computed in the constructor, so later changes to the
     * stop's DirectionModel do not reach this model; build a new one to pick them up.
     */
    public static class LoadStopsInfoDataModel implements DelegateAdapterDataModel<StopModel> {

        private final StopModel mStop;

        private final String mCompanyName, mRawLine1, mRawLine2, mRawLine3, mAddress;
        private final String mContactName, mPhoneNumber;

        /**
         * Requires a non-null stop whose getAddress is non-null; otherwise the first dereference
         * throws NullPointerException.
         */
        public LoadStopsInfoDataModel(StopModel stop) {
            mStop = stop;

            DirectionModel direction = mStop.getAddress();

            mCompanyName = processString(direction.getCompany());
            mRawLine1 = processString(direction.getRawLine1());
            mRawLine2 = processString(direction.getRawLine2());
            mRawLine3 = processString(direction.getRawLine3());

            // When the builder returns only an em dash (U+2014), the address is stored as an empty
            // string, which makes setAddress hide the view instead of showing a lone dash.
            String address = AddressUtil.buildShortAddressWithZip(direction);
            mAddress = "\u2014".equals(address) ? "" : address;

            // Contact name and phone are stored as given, untrimmed, so a whitespace-only value is
            // not empty to TextUtils.isEmpty and keeps its view visible.
            mContactName = direction.getName();
            mPhoneNumber = direction.getPhoneNumber();
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public StopModel getData() {
            return mStop;
        }

        public String getAddress() {
            return mAddress;
        }

        /**
         * Trims surrounding whitespace and turns null or blank input into "": for example, "  Acme
         * " gives "Acme", while "   " and null both give "".
         */
        private String processString(String string) {
            if(string != null) {
                string = string.trim();
            }

            if(TextUtils.isEmpty(string)) {
                string = "";
            }

            return string;
        }
    }

    /**
     * Looks up the row's seven TextViews once and applies the typefaces: medium for the company
     * name, light for the rest.
     */
    public static class LoadStopsInfoViewHolder {

        private TextView mCompanyName, mRawLine1, mRawLine2, mRawLine3, mAddress;
        private TextView mContactName, mPhoneNumber;

        public LoadStopsInfoViewHolder(View root) {
            mCompanyName = (TextView) root.findViewById(R.id.tv_stop_company_name);
            FontUtil.setMediumTypeface(mCompanyName);

            mRawLine1 = (TextView) root.findViewById(R.id.tv_stop_address_line_1);
            FontUtil.setLightTypeface(mRawLine1);
            mRawLine2 = (TextView) root.findViewById(R.id.tv_stop_address_line_2);
            FontUtil.setLightTypeface(mRawLine2);
            mRawLine3 = (TextView) root.findViewById(R.id.tv_stop_address_line_3);
            FontUtil.setLightTypeface(mRawLine3);
            mAddress = (TextView) root.findViewById(R.id.tv_stop_address_city_state_zip);
            FontUtil.setLightTypeface(mAddress);

            mContactName = (TextView) root.findViewById(R.id.tv_stop_contact_name);
            FontUtil.setLightTypeface(mContactName);
            mPhoneNumber = (TextView) root.findViewById(R.id.tv_stop_phone_number);
            FontUtil.setLightTypeface(mPhoneNumber);
        }

        /**
         * GONE removes the view's space from the layout. The non-empty branch sets VISIBLE again
         * before the text, because a holder hidden for one stop is reused for the next; the other
         * six setters follow the same rule.
         */
        public void setCompanyName(String value) {
            if(TextUtils.isEmpty(value)) {
                mCompanyName.setVisibility(View.GONE);
            } else {
                mCompanyName.setVisibility(View.VISIBLE);
                mCompanyName.setText(value);
            }
        }

        public void setRawLine1(String value) {
            if(TextUtils.isEmpty(value)) {
                mRawLine1.setVisibility(View.GONE);
            } else {
                mRawLine1.setVisibility(View.VISIBLE);
                mRawLine1.setText(value);
            }
        }

        public void setRawLine2(String value) {
            if(TextUtils.isEmpty(value)) {
                mRawLine2.setVisibility(View.GONE);
            } else {
                mRawLine2.setVisibility(View.VISIBLE);
                mRawLine2.setText(value);
            }
        }

        public void setRawLine3(String value) {
            if(TextUtils.isEmpty(value)) {
                mRawLine3.setVisibility(View.GONE);
            } else {
                mRawLine3.setVisibility(View.VISIBLE);
                mRawLine3.setText(value);
            }
        }

        public void setAddress(String address) {
            if(TextUtils.isEmpty(address)) {
                mAddress.setVisibility(View.GONE);
            } else {
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(address);
            }
        }

        public void setContactName(String value) {
            if(TextUtils.isEmpty(value)) {
                mContactName.setVisibility(View.GONE);
            } else {
                mContactName.setVisibility(View.VISIBLE);
                mContactName.setText(value);
            }
        }

        public void setPhoneNumber(String value) {
            if(TextUtils.isEmpty(value)) {
                mPhoneNumber.setVisibility(View.GONE);
            } else {
                mPhoneNumber.setVisibility(View.VISIBLE);
                mPhoneNumber.setText(value);
            }
        }
    }

}
