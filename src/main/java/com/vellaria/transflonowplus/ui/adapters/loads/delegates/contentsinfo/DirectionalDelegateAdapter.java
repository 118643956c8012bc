/*
 * Renders one list row with a delivery's origin and destination, giving the company, address,
 * city, contact and phone for each side. getView checks that the item is a DirectionalDataModel.
 * It inflates the row layout only when no recycled view is passed in, and stores a
 * DirectionalViewHolder as the view's tag so later calls reuse the TextViews it looked up.
 * Company, address and city fall back to an em dash when empty, while the contact and phone views
 * are shown or hidden. The data model is a mutable holder of ten strings, and its getType returns
 * the same item type that the class annotation declares.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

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

/**
 * Represents delivery from/to
 */
@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_DIRECTIONAL)
public class DirectionalDelegateAdapter extends DelegateAdapter {

    /**
     * Called with a possibly recycled convertView. It returns that same view when one is given,
     * otherwise a newly inflated one, after writing every field from the model so that no text
     * from an earlier row survives.
     */
    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object) {
        // instanceof is false for null too, so a null item is also rejected with
        // IllegalArgumentException rather than failing later with a NullPointerException.
        if (!(object instanceof DirectionalDataModel)) {
            throw new IllegalArgumentException("Item must be instance of DirectionalDataModel");
        }

        DirectionalDataModel model = (DirectionalDataModel) object;

        // Inflation and the holder's findViewById lookups happen only for a fresh row; because the
        // holder is kept as the view's tag, recycled rows skip both.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_delivery_info_directional, parent, false);
            // The assert runs only when Java assertions are enabled; without it, a null result
            // would surface as a NullPointerException at setTag.
            assert convertView != null;
            convertView.setTag(new DirectionalViewHolder(convertView));
        }

        // The cast expects the tag set above; a recycled view whose tag is not a
        // DirectionalViewHolder throws ClassCastException here.
        DirectionalViewHolder holder = (DirectionalViewHolder) convertView.getTag();
        // TextUtils.isEmpty is true for both null and "", so either one shows the dash: a
        // companyFromName of "" displays "—", while "Depot 4" displays as is.
        holder.setCompanyFromNameText(TextUtils.isEmpty(model.getCompanyFromName()) ?
                "—" : model.getCompanyFromName());
        holder.setAddressFromText(TextUtils.isEmpty(model.getAddressFrom()) ?
                "—" : model.getAddressFrom());
        holder.setCityFromTextView(TextUtils.isEmpty(model.getCityFrom()) ? "—" : model.getCityFrom());
        // Contact and phone are written and made visible only when non-empty. An empty value
        // hides the view but keeps its column.
        if(!TextUtils.isEmpty(model.getContactFrom())) {
            holder.mContactFrom.setText(model.getContactFrom());
            holder.mContactFrom.setVisibility(View.VISIBLE);
        } else {
            holder.mContactFrom.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(model.getPhoneFrom())) {
            holder.mPhoneFrom.setText(model.getPhoneFrom());
            holder.mPhoneFrom.setVisibility(View.VISIBLE);
        } else {
            holder.mPhoneFrom.setVisibility(View.INVISIBLE);
        }

        holder.setCompanyToNameText(TextUtils.isEmpty(model.getCompanyToName()) ?
                "—" : model.getCompanyToName());
        holder.setAddressToText(TextUtils.isEmpty(model.getAddressTo()) ?
                "—" : model.getAddressTo());
        holder.setCityToTextView(TextUtils.isEmpty(model.getCityTo()) ? "—" : model.getCityTo());
        // Same handling as the from side. Both branches are needed because rows are recycled:
        // without the INVISIBLE branch, a contact written for an earlier row would stay on screen.
        if(!TextUtils.isEmpty(model.getContactTo())) {
            holder.mContactTo.setText(model.getContactTo());
            holder.mContactTo.setVisibility(View.VISIBLE);
        } else {
            holder.mContactTo.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(model.getPhoneTo())) {
            holder.mPhoneTo.setText(model.getPhoneTo());
            holder.mPhoneTo.setVisibility(View.VISIBLE);
        } else {
            holder.mPhoneTo.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's TextViews so getView can set text without searching the view tree on every
     * bind. Company, address and city are written through the setters below, while getView writes
     * the contact and phone fields directly.
     */
    public static class DirectionalViewHolder {

        private TextView mCompanyFromNameTextView;
        private TextView mCompanyToNameTextView;
        private TextView mAddressFromTextView;
        private TextView mCityFromTextView;
        private TextView mAddressToTextView;
        private TextView mCityToTextView;
        private TextView mContactFrom;
        private TextView mPhoneFrom;
        private TextView mContactTo;
        private TextView mPhoneTo;

        /**
         * Each of the two direction labels and the six company, address and city views must exist,
         * or construction stops with IllegalArgumentException. Typefaces are applied once here
         * rather than on each bind: regular for the direction labels and company names, light for
         * the rest. The direction labels are only styled and not kept, since getView never changes
         * them.
         */
        @SuppressWarnings("ConstantConditions")
        public DirectionalViewHolder(View rootView) {
            TextView directionFrom = (TextView) rootView.findViewById(R.id.tv_direction_from);
            if (directionFrom == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_direction");
            }
            FontUtil.setRegularTypeface(directionFrom);

            TextView directionTo = (TextView) rootView.findViewById(R.id.tv_direction_to);
            if (directionTo == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_direction");
            }
            FontUtil.setRegularTypeface(directionTo);

            mCompanyFromNameTextView = (TextView) rootView.findViewById(R.id.tv_company_name_from);
            if (mCompanyFromNameTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_company_name");
            }
            FontUtil.setRegularTypeface(mCompanyFromNameTextView);

            mCompanyToNameTextView = (TextView) rootView.findViewById(R.id.tv_company_name_to);
            if (mCompanyToNameTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_company_name");
            }
            FontUtil.setRegularTypeface(mCompanyToNameTextView);

            mAddressFromTextView = (TextView) rootView.findViewById(R.id.tv_address_from);
            if (mAddressFromTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_address");
            }
            FontUtil.setLightTypeface(mAddressFromTextView);

            mCityFromTextView = (TextView) rootView.findViewById(R.id.tv_city_from);
            if (mCityFromTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_city");
            }
            FontUtil.setLightTypeface(mCityFromTextView);

            mAddressToTextView = (TextView) rootView.findViewById(R.id.tv_address_to);
            if (mAddressToTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_address");
            }
            FontUtil.setLightTypeface(mAddressToTextView);

            mCityToTextView = (TextView) rootView.findViewById(R.id.tv_city_to);
            if (mCityToTextView == null) {
                throw new IllegalArgumentException("Root view must contain TextView with id == R.id.tv_city");
            }
            FontUtil.setLightTypeface(mCityToTextView);

            // The contact and phone views have no null check. getView shows them when the
            // model has a non-empty value for them and hides them otherwise.
            mContactFrom = (TextView) rootView.findViewById(R.id.tv_contact_from);
            FontUtil.setLightTypeface(mContactFrom);

            mPhoneFrom = (TextView) rootView.findViewById(R.id.tv_phone_from);
            FontUtil.setLightTypeface(mPhoneFrom);

            mContactTo = (TextView) rootView.findViewById(R.id.tv_contact_to);
            FontUtil.setLightTypeface(mContactTo);

            mPhoneTo = (TextView) rootView.findViewById(R.id.tv_phone_to);
            FontUtil.setLightTypeface(mPhoneTo);
        }

        public void setCompanyFromNameText(String companyNameText) {
            mCompanyFromNameTextView.setText(companyNameText);
        }

        public void setCompanyToNameText(String companyNameText) {
            mCompanyToNameTextView.setText(companyNameText);
        }

        public void setAddressFromText(String addressText) {
            mAddressFromTextView.setText(addressText);
        }

        public void setAddressToText(String addressText) {
            mAddressToTextView.setText(addressText);
        }

        public void setCityFromTextView(String cityFrom) {
            mCityFromTextView.setText(cityFrom);
        }

        public void setCityToTextView(String cityTo) {
            mCityToTextView.setText(cityTo);
        }
    }

    /**
     * Mutable holder of the ten strings that getView reads. Any field may be null or empty, which
     * the row shows as a dash or as a hidden view.
     */
    public static class DirectionalDataModel implements DelegateAdapterDataModel<String> {

        private String companyFromName;
        private String addressFrom;
        private String contactFrom;
        private String phoneFrom;
        private String companyToName;
        private String addressTo;
        private String cityFrom;
        private String cityTo;
        private String contactTo;
        private String phoneTo;

        /**
         * Leaves every field null until the setters are called; a row bound as is shows dashes and
         * hides contact and phone.
         */
        public DirectionalDataModel() {

        }

        /**
         * Parameters run company, address, city, contact and phone for the from side, then the
         * same five for the to side. This differs from the field declaration order, so callers
         * must follow the parameter list.
         */
        public DirectionalDataModel(String companyFrom, String addressFrom, String cityFrom,
                                    String contactFrom, String phoneFrom, String companyTo,
                                    String addressTo, String cityTo, String contactTo, String phoneTo) {
            this.companyFromName = companyFrom;
            this.addressFrom = addressFrom;
            this.contactFrom = contactFrom;
            this.phoneFrom = phoneFrom;
            this.companyToName = companyTo;
            this.addressTo = addressTo;
            this.cityFrom = cityFrom;
            this.cityTo = cityTo;
            this.contactTo = contactTo;
            this.phoneTo = phoneTo;
        }

        public String getCompanyFromName() {
            return companyFromName;
        }

        public void setCompanyFromName(String companyFromName) {
            this.companyFromName = companyFromName;
        }

        public String getAddressFrom() {
            return addressFrom;
        }

        public void setAddressFrom(String companyToNameText) {
            this.addressFrom = companyToNameText;
        }

        @Override
        public String getData() {
            return null;
        }

        public String getCompanyToName() {
            return companyToName;
        }

        public void setCompanyToName(String companyToName) {
            this.companyToName = companyToName;
        }

        public String getAddressTo() {
            return addressTo;
        }

        public void setAddressTo(String addressTo) {
            this.addressTo = addressTo;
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
        public int getType() {
            return ContentsItemTypes.TYPE_DIRECTIONAL;
        }
    }
}
