/*
 * Binds a two-sided route row: company, street address, city, contact and phone for both the
 * origin and the destination. DirectionalDataModel carries the ten strings, filled either through
 * its ten-argument constructor or through its setters. getView copies them into a
 * DirectionalViewHolder, which is created once per inflated row and stored in the row's tag. The
 * company, address and city fields fall back to an em dash when null or empty. Contact and phone
 * lines are shown or hidden per value. The holder constructor requires both direction labels and
 * the six company, address and city views, and throws IllegalArgumentException when one is
 * missing.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_DIRECTIONAL)
public class DirectionalDelegateAdapter extends DelegateAdapter {

    public DirectionalDelegateAdapter() {
    }

    @Override
    public View getView(
            final View convertView,
            final ViewGroup parent,
            final LayoutInflater inflater,
            final Object item) {
        // Rejects any other model type before the cast below.
        if (!(item instanceof DirectionalDataModel)) {
            throw new IllegalArgumentException("Item must be instance of DirectionalDataModel");
        }

        View listItem;
        DirectionalDataModel dataModel = (DirectionalDataModel) item;
        // Only a new inflate creates a holder. A convertView whose tag is not a
        // DirectionalViewHolder fails the cast below.
        if (convertView == null) {
            listItem = inflater.inflate(
                    R.layout.list_item_delivery_info_directional,
                    parent,
                    false);
            assert listItem != null;

            DirectionalViewHolder viewHolder = new DirectionalViewHolder(listItem);
            listItem.setTag(viewHolder);
        } else {
            listItem = convertView;
        }

        DirectionalViewHolder tag = (DirectionalViewHolder) listItem.getTag();
        // TextUtils.isEmpty treats null and "" alike. For example, a null or empty company name
        // renders as "—", and "Acme" renders as is.
        tag.setCompanyFromNameText(
                TextUtils.isEmpty(dataModel.getCompanyFromName()) ? "—" : dataModel.getCompanyFromName());
        tag.setAddressFromText(
                TextUtils.isEmpty(dataModel.getAddressFrom()) ? "—" : dataModel.getAddressFrom());
        tag.setCityFromText(TextUtils.isEmpty(dataModel.getCityFrom()) ? "—" : dataModel.getCityFrom());
        // Contact and phone lines are optional. They are set and made visible only when a value
        // exists, and otherwise hidden with their column kept.
        if (!TextUtils.isEmpty(dataModel.getContactFrom())) {
            tag.mContactFrom.setText(dataModel.getContactFrom());
            tag.mContactFrom.setVisibility(View.VISIBLE);
        } else {
            // The previous text is not cleared, only hidden. A later non-empty value overwrites it
            // before the view is shown again.
            tag.mContactFrom.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(dataModel.getPhoneFrom())) {
            tag.mPhoneFrom.setText(dataModel.getPhoneFrom());
            tag.mPhoneFrom.setVisibility(View.VISIBLE);
        } else {
            tag.mPhoneFrom.setVisibility(View.INVISIBLE);
        }

        // The destination side follows the same em-dash fallback and the same contact and phone
        // visibility rules as the origin side.
        tag.setCompanyToNameText(
                TextUtils.isEmpty(dataModel.getCompanyToName()) ? "—" : dataModel.getCompanyToName());
        tag.setAddressToText(TextUtils.isEmpty(dataModel.getAddressTo()) ? "—" : dataModel.getAddressTo());
        tag.setCityToText(TextUtils.isEmpty(dataModel.getCityTo()) ? "—" : dataModel.getCityTo());
        if (!TextUtils.isEmpty(dataModel.getContactTo())) {
            tag.mContactTo.setText(dataModel.getContactTo());
            tag.mContactTo.setVisibility(View.VISIBLE);
        } else {
            tag.mContactTo.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(dataModel.getPhoneTo())) {
            tag.mPhoneTo.setText(dataModel.getPhoneTo());
            tag.mPhoneTo.setVisibility(View.VISIBLE);
        } else {
            tag.mPhoneTo.setVisibility(View.INVISIBLE);
        }

        return listItem;
    }

    @SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
    public static class DirectionalViewHolder {

        private TextView mCompanyFromNameTextView;
        private TextView mCompanyToNameTextView;
        private TextView mAddressFromTextView;
        private TextView mAddressToTextView;
        private TextView mCityFromTextView;
        private TextView mCityToTextView;
        private TextView mContactFrom;
        private TextView mPhoneFrom;
        private TextView mContactTo;
        private TextView mPhoneTo;

        public DirectionalViewHolder(final View rootView) {
            // The two direction labels are styled here and not stored, because binding never
            // changes them. Their absence still throws.
            TextView tvDirectionFrom = rootView.findViewById(R.id.tv_direction_from);
            if (tvDirectionFrom != null) {
                FontUtil.setRegularTypeface(tvDirectionFrom);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_direction"
                );
            }

            TextView tvDirectionTo = rootView.findViewById(R.id.tv_direction_to);
            if (tvDirectionTo != null) {
                FontUtil.setRegularTypeface(tvDirectionTo);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_direction"
                );
            }

            // Company names get the regular typeface. Addresses, cities, contacts and phones get
            // the light one.
            mCompanyFromNameTextView = rootView.findViewById(R.id.tv_company_name_from);
            if (mCompanyFromNameTextView != null) {
                FontUtil.setRegularTypeface(mCompanyFromNameTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_company_name"
                );
            }

            mCompanyToNameTextView = rootView.findViewById(R.id.tv_company_name_to);
            if (mCompanyToNameTextView != null) {
                FontUtil.setRegularTypeface(mCompanyToNameTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_company_name"
                );
            }

            mAddressFromTextView = rootView.findViewById(R.id.tv_address_from);
            if (mAddressFromTextView != null) {
                FontUtil.setLightTypeface(mAddressFromTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_address"
                );
            }

            mAddressToTextView = rootView.findViewById(R.id.tv_address_to);
            if (mAddressToTextView != null) {
                FontUtil.setLightTypeface(mAddressToTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_address"
                );
            }

            mCityFromTextView = rootView.findViewById(R.id.tv_city_from);
            if (mCityFromTextView != null) {
                FontUtil.setLightTypeface(mCityFromTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_city_from"
                );
            }

            mCityToTextView = rootView.findViewById(R.id.tv_city_to);
            if (mCityToTextView != null) {
                FontUtil.setLightTypeface(mCityToTextView);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain TextView with id == R.id.tv_city_to"
                );
            }

            // Unlike the six views above, these four are not checked for null. A layout without
            // one of them fails later, when getView sets its visibility.
            mContactFrom = rootView.findViewById(R.id.tv_contact_from);
            FontUtil.setLightTypeface(mContactFrom);
            mPhoneFrom = rootView.findViewById(R.id.tv_phone_from);
            FontUtil.setLightTypeface(mPhoneFrom);
            mContactTo = rootView.findViewById(R.id.tv_contact_to);
            FontUtil.setLightTypeface(mContactTo);
            mPhoneTo = rootView.findViewById(R.id.tv_phone_to);
            FontUtil.setLightTypeface(mPhoneTo);
        }

        public void setCompanyFromNameText(final String companyNameText) {
            mCompanyFromNameTextView.setText(companyNameText);
        }

        public void setCompanyToNameText(final String companyNameText) {
            mCompanyToNameTextView.setText(companyNameText);
        }

        public void setAddressFromText(final String addressText) {
            mAddressFromTextView.setText(addressText);
        }

        public void setAddressToText(final String addressText) {
            mAddressToTextView.setText(addressText);
        }

        public void setCityFromText(final String cityText) {
            mCityFromTextView.setText(cityText);
        }

        public void setCityToText(final String cityText) {
            mCityToTextView.setText(cityText);
        }

    }

    @SuppressWarnings("WeakerAccess")
    public static class DirectionalDataModel implements DelegateAdapterDataModel<String> {

        private String companyFromName;
        private String companyToName;
        private String addressFrom;
        private String addressTo;
        private String cityFrom;
        private String cityTo;
        private String phoneFrom;
        private String contactFrom;
        private String contactTo;
        private String phoneTo;

        /**
         * Leaves every field null. Bound as is, the row shows em dashes for company, address and
         * city on both sides and hides all four contact and phone lines.
         */
        public DirectionalDataModel() {
        }

        /**
         * Arguments are grouped by side, origin first, each in company, address, city, contact,
         * phone order. This differs from the field declaration order, so callers must follow the
         * parameter list. Example: ("A Co", "1 Main St", "Springfield", null, null, ...) leaves
         * contactFrom and phoneFrom null, and getView hides those two lines.
         */
        public DirectionalDataModel(
                final String fromCompanyName,
                final String fromAddress,
                final String fromCity,
                final String fromContact,
                final String fromPhone,
                final String toCompanyName,
                final String toAddress,
                final String toCity,
                final String toContact,
                final String toPhone
        ) {
            this.companyFromName = fromCompanyName;
            this.addressFrom = fromAddress;
            this.contactFrom = fromContact;
            this.phoneFrom = fromPhone;
            this.companyToName = toCompanyName;
            this.addressTo = toAddress;
            this.cityFrom = fromCity;
            this.cityTo = toCity;
            this.contactTo = toContact;
            this.phoneTo = toPhone;
        }

        public String getCompanyFromName() {
            return companyFromName;
        }

        public String getAddressFrom() {
            return addressFrom;
        }

        public String getCompanyToName() {
            return companyToName;
        }

        public String getAddressTo() {
            return addressTo;
        }

        public String getCityFrom() {
            return cityFrom;
        }

        public void setCityFrom(String cityFrom) {
            this.cityFrom = cityFrom;
        }

        public String getCityTo() {
            return cityTo;
        }

        public void setCityTo(String cityTo) {
            this.cityTo = cityTo;
        }

        public String getPhoneFrom() {
            return phoneFrom;
        }

        public void setPhoneFrom(String phoneFrom) {
            this.phoneFrom = phoneFrom;
        }

        public String getContactFrom() {
            return contactFrom;
        }

        public void setContactFrom(String contactFrom) {
            this.contactFrom = contactFrom;
        }

        public String getContactTo() {
            return contactTo;
        }

        public void setContactTo(String contactTo) {
            this.contactTo = contactTo;
        }

        public String getPhoneTo() {
            return phoneTo;
        }

        public void setPhoneTo(String phoneTo) {
            this.phoneTo = phoneTo;
        }

        @Override
        public String getData() {
            return null;
        }

        public void setCompanyFromName(String companyFromName) {
            this.companyFromName = companyFromName;
        }

        public void setAddressFrom(String addressFrom) {
            this.addressFrom = addressFrom;
        }

        public void setCompanyToName(String companyToName) {
            this.companyToName = companyToName;
        }

        public void setAddressTo(String addressTo) {
            this.addressTo = addressTo;
        }

        /**
         * Returns the same item type as this adapter's DelegateAdapterType annotation.
         */
        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_DIRECTIONAL;
        }
    }
}
