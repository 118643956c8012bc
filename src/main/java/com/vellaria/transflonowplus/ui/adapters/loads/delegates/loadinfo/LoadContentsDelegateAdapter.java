/*
 * Shows one leg's contents card: origin and destination, pickup and delivery dates, weight,
 * volume, content-type icons and a list of package views. LoadContentsDataModel is filled through
 * its setters, which preformat the strings and accumulate content-type bit flags. Cities get a
 * trailing comma when a zip follows, dates are split into month and day plus a separate year, and
 * a missing weight or volume becomes a dash. getView joins those pieces with spaces and pushes
 * them through DeliveryContentsViewHelper, which caches a row's child views and hides empty dates
 * and unset flags. The package views come from the model and are moved into the row's container on
 * each bind.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.ui.widgets.loads.custom.LoadContentsPackage;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_CONTENTS)
public class LoadContentsDelegateAdapter extends DelegateAdapter {

    private static final String TAG = LogUtils.makeLogTag(LoadContentsDelegateAdapter.class);

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object item, boolean last) {

        // Items other than LoadContentsDataModel are rejected with an exception before the cast.
        if (!(item instanceof LoadContentsDataModel)) {
            throw new IllegalArgumentException("Item must be instance of DeliveryContentsDataModel");
        }
        LoadContentsDataModel dataModel = (LoadContentsDataModel) item;

        // The helper is built only for a newly inflated row; recycled rows get it back from the
        // view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_delivery_info_contents, parent, false);

            //noinspection ConstantConditions
            assert convertView != null;
            DeliveryContentsViewHelper holder = new DeliveryContentsViewHelper(convertView);
            convertView.setTag(holder);
        }

        DeliveryContentsViewHelper holder = (DeliveryContentsViewHelper) convertView.getTag();
        // City and zip are joined with a space. City "Denver, " and zip "80202" give "Denver,
        // 80202"; with no zip the city carries no comma and the text ends in a space.
        // setAddressFrom and setAddressTo must have been called first, otherwise both parts are
        // null and concatenation prints the word null.
        holder.setCityFrom(dataModel.getCityFrom() + " " + dataModel.getZipFrom());
        holder.setCityTo(dataModel.getCityTo() + " " + dataModel.getZipTo());
        // The date part already ends in a comma and space from DATE_FORMATTER, so appending a
        // space and the year gives the month name, day, comma and year.
        holder.setPickupDate(dataModel.getPickupDate() + " " + dataModel.getPickupYear());
        holder.setDeliveryDate(dataModel.getDeliveryDate() + " " + dataModel.getDeliveryYear());

        Log.d(TAG, "model.mContentsWeight " + dataModel.getContentsWeight() +
                "; model.mContentsVolume = " + dataModel.getContentsVolume());
        // Weight and volume are shown exactly as stored; the model has already replaced a null
        // value with a dash.
        holder.setContentsWeight(dataModel.getContentsWeight());
        holder.setContentsVolume(dataModel.getContentsVolume());
        // Passes the combined flag value; the helper tests each bit on its own.
        holder.setContentsTypeImageView(dataModel.getContentType());

        // The model may hold no package list; the helper then only empties the container.
        holder.setPackages(dataModel.getDeliveryContentsPackages());

        return convertView;
    }

    /**
     * Caches the card's child views so binding a recycled row needs no lookups. Each setter
     * overwrites whatever state the previously bound item left behind.
     */
    public static class DeliveryContentsViewHelper {

        private TextView mCityFrom;
        private TextView mCityTo;
        private TextView mPickupLabel;
        private TextView mPickupDate;
        private TextView mDeliveryLabel;
        private TextView mDeliveryDate;
        private TextView mContentsWeight;
        private TextView mContentsVolume;
        private ImageView mHazardousType;
        private ImageView mFragileType;
        private LinearLayout mPackagesContainer;

        public DeliveryContentsViewHelper(View rootView){

            // Value fields get the regular typeface once, when the row is created; the pickup and
            // delivery labels keep the layout's own typeface.
            mCityFrom = (TextView) rootView.findViewById(R.id.tv_city_from);
            FontUtil.setRegularTypeface(mCityFrom);

            mCityTo = (TextView) rootView.findViewById(R.id.tv_city_to);
            FontUtil.setRegularTypeface(mCityTo);

            mPickupLabel = (TextView) rootView.findViewById(R.id.label_pickup);

            mPickupDate = (TextView) rootView.findViewById(R.id.tv_pickup_date);
            FontUtil.setRegularTypeface(mPickupDate);

            mDeliveryLabel = (TextView) rootView.findViewById(R.id.label_delivery);

            mDeliveryDate = (TextView) rootView.findViewById(R.id.tv_delivery_date);
            FontUtil.setRegularTypeface(mDeliveryDate);

            mContentsWeight = (TextView) rootView.findViewById(R.id.tv_contents_weight);
            FontUtil.setRegularTypeface(mContentsWeight);

            mContentsVolume = (TextView) rootView.findViewById(R.id.tv_contents_volume);
            FontUtil.setRegularTypeface(mContentsVolume);

            mHazardousType = (ImageView) rootView.findViewById(R.id.iv_is_hazardous);
            mFragileType = (ImageView) rootView.findViewById(R.id.iv_is_fragile);

            mPackagesContainer = (LinearLayout) rootView.findViewById(R.id.container_packages);
        }

        public void setCityFrom(String cityFrom) {
            mCityFrom.setText(cityFrom);
        }

        public void setCityTo(String cityTo) {
            mCityTo.setText(cityTo);
        }

        /**
         * Label and date are shown or hidden together so a label never appears without its date.
         * Both are set VISIBLE again explicitly because the row may be recycled from an item that
         * hid them.
         */
        public void setPickupDate(String pickupDate){
            if(!StringUtils.isEmpty(pickupDate)){
                mPickupLabel.setVisibility(View.VISIBLE);
                mPickupDate.setText(pickupDate);
                mPickupDate.setVisibility(View.VISIBLE);
            }
            else{
                mPickupDate.setVisibility(View.GONE);
                mPickupLabel.setVisibility(View.GONE);
            }
        }

        /**
         * Same show-or-hide rule as setPickupDate, applied to the delivery label and date.
         */
        public void setDeliveryDate(String deliveryDate) {
            if(!StringUtils.isEmpty(deliveryDate)){
                mDeliveryDate.setText(deliveryDate);
                mDeliveryLabel.setVisibility(View.VISIBLE);
                mDeliveryDate.setVisibility(View.VISIBLE);
            }
            else{
                mDeliveryDate.setVisibility(View.GONE);
                mDeliveryLabel.setVisibility(View.GONE);
            }
        }

        public void setContentsWeight(String weight) {
            mContentsWeight.setText(weight);
        }

        public void setContentsVolume(String volume) {
            mContentsVolume.setText(volume);
        }

        public void setContentsTypeImageView(int type) {
            // Both icons start invisible so flags from a previously bound item do not linger.
            // INVISIBLE rather than GONE keeps their space in the layout.
            mHazardousType.setVisibility(View.INVISIBLE);
            mFragileType.setVisibility(View.INVISIBLE);
            // Each flag is tested on its own. A value of 0b110 has both bits set and shows both
            // icons, while CONTENT_TYPE_COMMON (0) shows neither. The adhesive flag's drawable
            // goes into the view named for hazardous.
            if((type & LoadContentsDataModel.CONTENT_TYPE_ADHENSIVE) == LoadContentsDataModel.CONTENT_TYPE_ADHENSIVE){
                mHazardousType.setImageResource(R.drawable.ic_loads_content_type_adhensive);
                mHazardousType.setVisibility(View.VISIBLE);
            }
            if((type & LoadContentsDataModel.CONTENT_TYPE_FRAGILE) == LoadContentsDataModel.CONTENT_TYPE_FRAGILE){
                mFragileType.setImageResource(R.drawable.ic_loads_content_type_fragile);
                mFragileType.setVisibility(View.VISIBLE);
            }
        }

        public void setPackages(List<LoadContentsPackage> packages) {
            // Clearing first stops the container from collecting packages across repeated binds of
            // the same row.
            mPackagesContainer.removeAllViews();
            if(packages != null && packages.size() > 0){
                for (LoadContentsPackage contentsPackage : packages){
                    // a package view can only have one parent, so detach it first
                    if(contentsPackage.getParent() != null){
                        ((ViewGroup)contentsPackage.getParent()).removeView(contentsPackage);
                    }
                    mPackagesContainer.addView(contentsPackage);
                }
            }
        }
    }

    /**
     * Holds a leg plus display strings derived from it. The strings are filled through the setters
     * rather than the constructor, and getView reads them as they are.
     */
    public static class LoadContentsDataModel implements DelegateAdapterDataModel<LegModel>{

        public static final int CONTENT_TYPE_COMMON = 0;
        /**
         * Each flag is a distinct bit, so several can be combined with OR through addContentType.
         */
        public static final int CONTENT_TYPE_ADHENSIVE = 0b10;
        public static final int CONTENT_TYPE_FRAGILE = 0b100;

        private final LegModel mLegModel;

        private String mCityFrom;
        private String mZipFrom;
        private String mCityTo;
        private String mZipTo;
        private String mPickupDate;
        private String mPickupYear;
        private String mDeliveryDate;
        private String mDeliveryYear;
        private String mContentsWeight;
        private String mContentsVolume;
        private int mContentType = 0;
        private String mNumber;
        private List<LoadContentsPackage> mLoadContentsPackages;

        /**
         * Leg numbers below 10 are zero-padded to two characters, so 7 becomes "07"; 12 stays
         * "12".
         */
        public LoadContentsDataModel(LegModel legModel, int legNumber){
            mLegModel = legModel;
            mNumber = String.valueOf(legNumber);
            if(legNumber < 10){
                mNumber = "0" + legNumber;
            }
        }

        @Override
        public LegModel getData() {
            return mLegModel;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_CONTENTS;
        }


        /**
         * Both parts are reset first so an earlier address never survives. ("Denver", "80202")
         * gives city "Denver, " and zip "80202", and ("Denver", "") gives city "Denver" with an
         * empty zip. An empty city discards the zip too, leaving both empty.
         */
        public void setAddressFrom(String city, String zip) {
            mCityFrom = "";
            mZipFrom = "";
            if(!TextUtils.isEmpty(city)){
                mCityFrom = city;
                if(!TextUtils.isEmpty(zip)){
                    mCityFrom += ", ";
                    mZipFrom = zip;
                }
            }
        }

        /**
         * Same rules as setAddressFrom, applied to the destination fields.
         */
        public void setAddressTo(String city, String zip) {
            mCityTo = "";
            mZipTo = "";
            if(!TextUtils.isEmpty(city)){
                mCityTo = city;
                if(!TextUtils.isEmpty(zip)){
                    mCityTo += ", ";
                    mZipTo = zip;
                }
            }
        }

        public String getNumber() {
            return mNumber;
        }

        public String getCityFrom() {
            return mCityFrom;
        }

        public String getZipFrom() {
            return mZipFrom;
        }

        public String getCityTo() {
            return mCityTo;
        }

        public String getZipTo() {
            return mZipTo;
        }

        public String getPickupDate() {
            return mPickupDate;
        }

        /**
         * The pattern yields the full month name, a two-digit day and a trailing comma and space,
         * so getView can append the year directly. It formats month names in the default locale
         * and is one static instance shared by every model.
         */
        private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMMM dd, ");
        public void setPickupDate(Date date) {
            if(date != null){
                mPickupDate = DATE_FORMATTER.format(date);
                // Date.getYear counts years from 1900, so 1900 is added to get the calendar year.
                mPickupYear = String.valueOf(date.getYear() + 1900);
            }
            else{
                // A null date stores empty strings rather than null, so getView's concatenation
                // never prints the word null for the date or year.
                mPickupDate = "";
                mPickupYear = "";
            }
        }

        public String getPickupYear() {
            return mPickupYear;
        }

        public String getDeliveryDate() {
            return mDeliveryDate;
        }

        /**
         * Same formatting and null handling as setPickupDate, stored in the delivery fields.
         */
        public void setDeliveryDate(Date date) {
            if(date != null){
                mDeliveryDate = DATE_FORMATTER.format(date);
                mDeliveryYear = String.valueOf(date.getYear() + 1900);
            }
            else{
                mDeliveryDate = "";
                mDeliveryYear = "";
            }
        }

        public String getDeliveryYear() {
            return mDeliveryYear;
        }

        public String getContentsWeight() {
            return mContentsWeight;
        }

        /**
         * A null weight is stored as a dash so the card shows a placeholder instead of nothing.
         */
        public void setContentsWeight(String weight) {
            mContentsWeight = weight;
            if(mContentsWeight == null){
                mContentsWeight = "—";
            }
        }

        public String getContentsVolume() {
            return mContentsVolume;
        }

        /**
         * A null volume is stored as a dash, as with weight.
         */
        public void setContentsVolume(String volume) {
            mContentsVolume = volume;
            if(mContentsVolume == null){
                mContentsVolume = "—";
            }
        }

        public int getContentType() {
            return mContentType;
        }

        /**
         * Flags accumulate with bitwise OR, so adding the same flag twice changes nothing, and no
         * method clears a flag once set.
         */
        public void addContentType(int type) {
            mContentType |= type;
        }

        public List<LoadContentsPackage> getDeliveryContentsPackages() {
            return mLoadContentsPackages;
        }

        /**
         * The list is kept by reference; its views are re-parented into whichever row binds this
         * model.
         */
        public void setDeliveryContentsPackages(List<LoadContentsPackage> packages) {
            mLoadContentsPackages = packages;
        }
    }
}
