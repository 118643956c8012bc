/*
 * Binds a list of short load summaries into rows of list_item_load_short_details and reuses
 * inflated rows through a ViewHolder stored as each row's tag. For each position, getView reads a
 * ShortLoadInfoDataModel and shows or hides the status, the content icons, the call button and the
 * scan icon. It then shows either a free-form summary or the from/to address block. Taps leave the
 * row in two ways: the ViewHolder turns a call button tap into a call intent, using a tel URI that
 * getView stores in the button's tag, and scan icon taps go to the LoadScanIconListener given to
 * the constructor. Because rows are recycled, each bind sets every view's visibility explicitly.
 */
package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.widgets.MultystopView;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.List;

public class LoadsAdapter extends ArrayAdapter<LoadsAdapter.ShortLoadInfoDataModel> {
    /**
     * Log tag built from the class; used here only for the debug message about a call number
     * without a number part.
     */
    private static final String TAG = LogUtils.makeLogTag(LoadsAdapter.class);
    /**
     * Created once from the constructor's context and used only when ListView has no row to
     * recycle.
     */
    private LayoutInflater mInflater;
    /**
     * Must be non-null by the time a scan icon is tapped, since both click handlers in getView
     * call it directly.
     */
    private LoadScanIconListener scannedIconListener;
    /**
     * The layout id given to ArrayAdapter is the same one getView inflates; because getView is
     * overridden, ArrayAdapter's own row creation is not used, and the list passed in becomes the
     * adapter's backing data.
     */
    public LoadsAdapter(final Context context, final List<ShortLoadInfoDataModel> loads,LoadScanIconListener listener) { super(context, R.layout.list_item_load_short_details, loads);
        mInflater = LayoutInflater.from(context);
        scannedIconListener = listener;
    }

    /**
     * The id is just the position, so the same load gets a different id after the list is
     * reordered or an item before it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row gets its ViewHolder once; recycled rows arrive with the tag already set, so
        // the findViewById lookups and typeface setup run once per inflated row rather than on
        // every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_load_short_details, parent, false);
            assert convertView != null;
            convertView.setTag(new ViewHolder(convertView));
        }

        // delivery is final because the anonymous click listeners below capture it; each bind
        // installs new listeners, so a recycled row never acts on the load it showed before.
        final ShortLoadInfoDataModel delivery = getItem(position);
        final ViewHolder tag = ((ViewHolder) convertView.getTag());


        // Visibility is set in both branches here and below because a recycled row still carries
        // the state its previous load left behind.
        if (!TextUtils.isEmpty(delivery.getStatus())) {
            tag.mStatusView.setVisibility(View.VISIBLE);
            tag.mStatusView.setText(delivery.getStatus());
        } else {
            tag.mStatusView.setVisibility(View.GONE);
        }

        // The icon strip appears when there are more than two stops or any content flag is set: 2
        // stops with no flags hides it, while 2 stops with fragile set shows it with only the
        // fragile icon visible and the count of 2 still passed to the multistop view.
        if (delivery.getStopsCount() > 2 || delivery.isAdhesive() || delivery.isFragile() || delivery.isHighValue()) {
            tag.mContentImagesContainer.setVisibility(View.VISIBLE);
            tag.mMultistopIcon.setMultystop(delivery.getStopsCount());
            tag.mAdhesiveIcon.setVisibility(delivery.isAdhesive() ? View.VISIBLE : View.GONE);
            tag.mFragileIcon.setVisibility(delivery.isFragile() ? View.VISIBLE : View.GONE);
            tag.mHighValueIcon.setVisibility(delivery.isHighValue() ? View.VISIBLE : View.GONE);
        } else {
            tag.mContentImagesContainer.setVisibility(View.GONE);
        }

        // A null or empty call number hides the button without any parsing.
        if (!TextUtils.isEmpty(delivery.getCallNumber())) {
            // Call number comes as "label$number"
            String[] splitPhoneString = delivery.getCallNumber().split("\\$");
            // Only an exact label-and-number pair is used: "Dock$100" gives label Dock and number
            // 100, while "Dock", "Dock$" (split drops the trailing empty part) or "a$b$c" hides
            // the button. The pattern escapes $ because split takes a regular expression.
            if (splitPhoneString.length == 2) {
                // Three leading spaces: the ImageSpan on range 0 to 1 replaces the first one with
                // the call icon, and the other two separate the icon from the label.
                Spannable callButtonSpan = new SpannableString("   "+splitPhoneString[0]);
                callButtonSpan.setSpan(new ImageSpan(getContext(), R.drawable.ic_call_btn, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tag.mCallNumberButton.setText(callButtonSpan);
                tag.mCallNumberButton.setVisibility(View.VISIBLE);
                // The tel URI goes on the button because ViewHolder.onClick, set once per inflated
                // row, reads the number to call from this tag at tap time.
                tag.mCallNumberButton.setTag("tel://" + splitPhoneString[1]);
            } else {
                Log.d(TAG, "NO phone number available");
                tag.mCallNumberButton.setVisibility(View.GONE);
            }
        } else {
            tag.mCallNumberButton.setVisibility(View.GONE);
        }
        tag.mBolView.setText(delivery.getLoadName());
        // Visibility follows whether a recipient id exists, and the text is set either way, so a
        // hidden view still holds this load's value.
        if(TextUtils.isEmpty(delivery.getmRecipientId()))
        {
            tag.mRecipientView.setVisibility(View.GONE);
        } else {
            tag.mRecipientView.setVisibility(View.VISIBLE);
        }
        tag.mRecipientView.setText(delivery.getmRecipientId());
        // When StringUtils.isEmpty reports a confirmation number, the load counts as scanned and a
        // tap reports that number. Otherwise the icon offers a scan, and a tap hands the load's
        // LoadShortModel to startLoadScan.
        if (!StringUtils.isEmpty(delivery.confirmationNumber)) {
            tag.mScanedIcon.setImageResource(R.drawable.ic_scanned_load);
            tag.mScanedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   scannedIconListener.ShowConfirmationNumber(delivery.getConfirmationNumber());
                }
            });
        }
        else {
            tag.mScanedIcon.setImageResource(R.drawable.ic_scan_load);
            tag.mScanedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scannedIconListener.startLoadScan(delivery.getShortModel());
                }
            });
        }

        // Free-form loads show only the summary, not the from/to block. An empty summary hides
        // the summary view.
        if (delivery.isFreeForm) {
            // Both views are hidden first, so the summary only reappears when there is text to
            // show and the address block never shows for a free-form load.
            tag.mLoadInformationContainer.setVisibility(View.GONE);
            tag.mFreeFormLoadSummary.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(delivery.freeFormSummary)) {
                String summary = delivery.freeFormSummary;
                // freeFormSummaryWith is passed to truncateString as the limit only when it is
                // above 0; a value of 0, the default when the setter is never called, shows the
                // whole summary.
                if (delivery.freeFormSummaryWith > 0) {
                    summary = StringUtils.truncateString(delivery.freeFormSummary, delivery.freeFormSummaryWith);
                }

                tag.mFreeFormLoadSummary.setText(summary);
                tag.mFreeFormLoadSummary.setVisibility(View.VISIBLE);
            }
        } else {
            // This path hides the summary explicitly because a recycled row may have shown a
            // free-form load last time.
            tag.mFreeFormLoadSummary.setVisibility(View.GONE);
            tag.mLoadInformationContainer.setVisibility(View.VISIBLE);
            tag.mFromCompanyView.setText(delivery.getFromCompany());

            // Address and city go on separate lines: address A with city C gives A, newline, C;
            // address alone gives A plus a newline; city alone gives C plus a newline; neither
            // gives an empty string.
            String fromAddress = "";
            if (!TextUtils.isEmpty(delivery.getFromAddress())) {
                fromAddress = delivery.getFromAddress() + "\n";
            }
            if (!TextUtils.isEmpty(delivery.getFromCity()) && TextUtils.isEmpty(fromAddress)) {
                fromAddress = delivery.getFromCity() + "\n";
            } else if (!TextUtils.isEmpty(delivery.getFromCity())) {
                fromAddress = fromAddress + delivery.getFromCity();
            }
            tag.mFromAddressView.setText(fromAddress);

            tag.mToCompanyView.setText(delivery.getToCompany());

            // A missing contact or phone uses INVISIBLE rather than GONE, so the view keeps its
            // space and the block's layout does not shift from row to row.
            if(!TextUtils.isEmpty(delivery.getmFromContactName()))
            {
                tag.mFromContactView.setText(delivery.getmFromContactName());
                tag.mFromContactView.setVisibility(View.VISIBLE);
            } else {
                tag.mFromContactView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(delivery.getmFromPhoneNumber()))
            {
                final String phoneNumber = delivery.getmFromPhoneNumber();
                tag.mFromPhoneView.setText(phoneNumber);
                tag.mFromPhoneView.setVisibility(View.VISIBLE);
            } else {
                tag.mFromPhoneView.setVisibility(View.INVISIBLE);
            }
            // Same address-and-city joining rule as the from side, applied to the destination
            // fields.
            String toAddress = "";
            if (!TextUtils.isEmpty(delivery.getToAddress())) {
                toAddress = delivery.getToAddress() + "\n";
            }
            if (!TextUtils.isEmpty(delivery.getToCity()) && TextUtils.isEmpty(toAddress)) {
                toAddress = delivery.getToCity() + "\n";
            } else if (!TextUtils.isEmpty(delivery.getToCity())) {
                toAddress = toAddress + delivery.getToCity();
            }
            tag.mToAddressView.setText(toAddress);
            if(!TextUtils.isEmpty(delivery.getmToContactName()))
            {
               tag.mToContactView.setText(delivery.getmToContactName());
                tag.mToContactView.setVisibility(View.VISIBLE);
            } else {
                tag.mToContactView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(delivery.getmToPhoneNumber()))
            {
                final String phoneNumber = delivery.getmToPhoneNumber();
                tag.mToPhoneView.setText(phoneNumber);
                tag.mToPhoneView.setVisibility(View.VISIBLE);
            } else {
                tag.mToPhoneView.setVisibility(View.INVISIBLE);
            }

            // Dates and times are shown as the strings stored on the model, with no formatting or
            // visibility change here.
            tag.mDeliveryDateView.setText(delivery.getDeliveryDate());
            tag.mDeliveryTimeView.setText(delivery.getDeliveryTime());
            tag.mShippingDateView.setText(delivery.getShippingDate());
            tag.mShippingTimeView.setText(delivery.getShippingTime());
        }

        return convertView;
    }

    /**
     * Looks up each row view once per inflated row and applies its typeface. It is also the call
     * button's click listener, set once in the constructor, so the number to dial travels in the
     * button's tag rather than in a listener created per bind.
     */
    private class ViewHolder implements View.OnClickListener {
        private ImageView mScanedIcon;
        private TextView mBolView;
        private TextView mRecipientView;
        private TextView mFromCompanyView;
        private TextView mFromAddressView;
        private TextView mFromContactView;
        private TextView mFromPhoneView;
        private TextView mToCompanyView;
        private TextView mToAddressView;
        private TextView mToContactView;
        private TextView mToPhoneView;
        private TextView mDeliveryDateView;
        private TextView mDeliveryTimeView;
        private TextView mShippingDateView;
        private TextView mShippingTimeView;
        private final View mContentImagesContainer;
        private MultystopView mMultistopIcon;
        private TextView mAdhesiveIcon;
        private TextView mFragileIcon;
        private TextView mHighValueIcon;
        private Button mCallNumberButton;
        private ViewGroup mLoadInformationContainer;
        private TextView mStatusView;
        private TextView mFreeFormLoadSummary;

        private ViewHolder(View root) {

            mStatusView = (TextView) root.findViewById(R.id.tv_load_status);
            FontUtil.setMediumTypeface(this.mStatusView);

            mCallNumberButton = (Button) root.findViewById(R.id.btn_load_call_number);
            FontUtil.setMediumTypeface(this.mCallNumberButton);
            mCallNumberButton.setOnClickListener(this);

            mBolView = (TextView) root.findViewById(R.id.list_item_text);
            FontUtil.setMediumTypeface(this.mBolView);

            mRecipientView = (TextView) root.findViewById(R.id.list_item_recipient);
            FontUtil.setMediumTypeface(this.mRecipientView);

            mFromCompanyView = (TextView)root.findViewById(R.id.tv_company_from);
            FontUtil.setRegularTypeface(this.mFromCompanyView);

            mFromAddressView = (TextView) root.findViewById(R.id.tv_addrs_from);
            FontUtil.setLightTypeface(this.mFromAddressView);

            mFromContactView = (TextView) root.findViewById(R.id.tv_contactName_from);
            FontUtil.setLightTypeface(this.mFromContactView);

            mFromPhoneView = (TextView) root.findViewById(R.id.tv_phone_from);
            FontUtil.setLightTypeface(this.mFromPhoneView);

            mToCompanyView = (TextView) root.findViewById(R.id.tv_company_to);
            FontUtil.setRegularTypeface(this.mToCompanyView);

            mToAddressView = (TextView) root.findViewById(R.id.tv_addrs_to);
            FontUtil.setLightTypeface(this.mToAddressView);

            mToContactView = (TextView) root.findViewById(R.id.tv_contactName_to);
            FontUtil.setLightTypeface(this.mToContactView);

            mToPhoneView = (TextView) root.findViewById(R.id.tv_phone_to);
            FontUtil.setLightTypeface(this.mToPhoneView);

            mDeliveryDateView = (TextView) root.findViewById(R.id.tv_delivery_date);
            FontUtil.setRegularTypeface(this.mDeliveryDateView);

            mDeliveryTimeView = (TextView) root.findViewById(R.id.tv_delivery_time);
            FontUtil.setLightTypeface(this.mDeliveryTimeView);

            mShippingDateView = (TextView) root.findViewById(R.id.tv_shipping_date);
            FontUtil.setRegularTypeface(this.mShippingDateView);

            mShippingTimeView = (TextView) root.findViewById(R.id.tv_shipping_time);
            FontUtil.setLightTypeface(this.mShippingTimeView);

            // The scan icon gets no listener here because its action depends on each load's
            // confirmation state and is set in getView.
            mScanedIcon= (ImageView) root.findViewById(R.id.ic_load_scanned);

            mContentImagesContainer = root.findViewById(R.id.container);

            mMultistopIcon = (MultystopView) root.findViewById(R.id.icon_multistop);
            FontUtil.setLightTypeface(this.mMultistopIcon.getLabelView());

            mAdhesiveIcon = (TextView) root.findViewById(R.id.icon_adhesive);
            FontUtil.setLightTypeface(this.mAdhesiveIcon);

            mFragileIcon = (TextView) root.findViewById(R.id.icon_fragile);
            FontUtil.setLightTypeface(this.mFragileIcon);

            mHighValueIcon = (TextView) root.findViewById(R.id.icon_high_value);
            FontUtil.setLightTypeface(this.mHighValueIcon);

            mLoadInformationContainer = (ViewGroup) root.findViewById(R.id.rl_load_info_container);
            mFreeFormLoadSummary = (TextView) root.findViewById(R.id.tv_load_free_form_summary);
        }

        /**
         * ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
         * permission. resolveActivity returning null means no app handles the intent, and the tap
         * is then ignored instead of startActivity throwing ActivityNotFoundException.
         */
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_load_call_number:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_CALL);
                    // The tag is set in getView each time the button is made visible, and a GONE
                    // button cannot be tapped, so this cast reads the current row's tel URI.
                    sendIntent.setData(Uri.parse((String)v.getTag()));
                    if(sendIntent.resolveActivity(v.getContext().getPackageManager())!=null)
                    {
                        v.getContext().startActivity(sendIntent);
                    }
                    break;
            }
        }
    }


    /**
     * Row data for one load: the constructor sets only the id, and setters fill in everything
     * else. getView reads confirmationNumber, isFreeForm, freeFormSummary and freeFormSummaryWith
     * as fields, which the enclosing class may do with a nested class's private members. As a
     * DelegateAdapterDataModel, it reports its id as data and 0 as its type.
     */
    public static class ShortLoadInfoDataModel implements DelegateAdapterDataModel<Long> {
        private long mId;
        private String mLoadName;
        private String mFromCompany, mFromContactName, mFromAddress, mFromCity, mFromPhoneNumber;
        private String mToCompany,mToContactName, mToAddress, mToCity, mToPhoneNumber;
        private String mShippingDate, mShippingTime;
        private String mDeliveryDate, mDeliveryTime;
        /**
         * When StringUtils.isEmpty reports it non-empty, getView shows the load as already
         * scanned.
         */
        private String confirmationNumber;
        private boolean isAdhesive;
        private boolean isFragile;
        private boolean isHighValue;
        private boolean isFreeForm;
        /**
         * Limit handed to truncateString for the free-form summary; only values above 0 take
         * effect.
         */
        private int freeFormSummaryWith;
        private String freeFormSummary;
        private String mCallNumber;
        /**
         * getView compares this with 2 to decide whether the icon strip shows.
         */
        private int stopsCount;
        /**
         * getView shows the status view only when this is non-empty.
         */
        private String mStatus;
        private String mRecipientId;
        private LoadShortModel shortModel;

        public ShortLoadInfoDataModel(long id) {
            mId = id;
        }

        public String getDeliveryDate() {
            return mDeliveryDate;
        }

        public void setDeliveryDate(final String deliveryDate) {
            this.mDeliveryDate = deliveryDate;
        }

        public String getToCity() {
            return mToCity;
        }

        public void setToCity(final String toCity) {
            this.mToCity = toCity;
        }

        public String getFromCity() {
            return mFromCity;
        }

        public void setFromCity(final String fromCity) {
            this.mFromCity = fromCity;
        }

        public String getDeliveryTime() {
            return mDeliveryTime;
        }

        public void setDeliveryTime(final String deliveryTime) {
            this.mDeliveryTime = deliveryTime;
        }

        public String getShippingDate() {
            return mShippingDate;
        }

        public void setShippingDate(final String shippingDate) {
            this.mShippingDate = shippingDate;
        }

        public String getShippingTime() {
            return mShippingTime;
        }

        public void setShippingTime(final String shippingTime) {
            this.mShippingTime = shippingTime;
        }

        public long getId() {
            return mId;
        }

        public String getLoadName() {
            return mLoadName;
        }

        /**
         * Some setters return this so that calls can be chained, while the others return void and
         * cannot be part of a chain.
         */
        public ShortLoadInfoDataModel setLoadName(final String loadName) {
            this.mLoadName = loadName;

            return this;
        }

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public void setConfirmationNumber(final String confirmationNumber) {
            this.confirmationNumber = confirmationNumber;
        }

        public String getmRecipientId() {
            return mRecipientId;
        }

        public void setmRecipientId(String mRecipientId) {
            this.mRecipientId = mRecipientId;
        }

        public String getFromCompany() {
            return mFromCompany;
        }

        public ShortLoadInfoDataModel setFromCompany(final String fromCompany) {
            this.mFromCompany = fromCompany;

            return this;
        }

        public String getFromAddress() {
            return mFromAddress;
        }

        public ShortLoadInfoDataModel setFromAddress(final String fromAddress) {
            this.mFromAddress = fromAddress;

            return this;
        }

        public String getToCompany() {
            return mToCompany;
        }

        public ShortLoadInfoDataModel setToCompany(final String toCompany) {
            this.mToCompany = toCompany;

            return this;
        }

        public String getToAddress() {
            return mToAddress;
        }

        public void setFreeForm(boolean isFreeForm) {
            this.isFreeForm = isFreeForm;

        }

        public void setFreeFormSummaryWith(int width) {
            this.freeFormSummaryWith = width;
        }

        public void setFreeFormSummary(String summary) {
            this.freeFormSummary = summary;
        }

        public ShortLoadInfoDataModel setToAddress(final String toAddress) {
            this.mToAddress = toAddress;

            return this;
        }

        /**
         * Boxes the primitive id into the Long that the generic interface requires.
         */
        @Override
        public Long getData() {
            return getId();
        }

        /**
         * Fixed at 0 for every instance; LoadsAdapter itself never reads it and always inflates
         * the same layout.
         */
        @Override
        public int getType() {
            return 0;
        }

        public LoadShortModel getShortModel() {
            return shortModel;
        }

        public void setShortModel(LoadShortModel shortModel) {
            this.shortModel = shortModel;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            this.mStatus = status;
        }

        public String getCallNumber() {
            return mCallNumber;
        }

        public void setCallNumber(String callNumber) {
            this.mCallNumber = callNumber;
        }

        public int getStopsCount() {
            return stopsCount;
        }

        public void setStopsCount(int stopsCount) {
            this.stopsCount = stopsCount;
        }

        public boolean isAdhesive() {
            return isAdhesive;
        }

        public void setIsAdhesive(boolean adhesive) {
            isAdhesive = adhesive;
        }

        public boolean isFragile() {
            return isFragile;
        }

        public void setIsFragile(boolean fragile) {
            isFragile = fragile;
        }

        public boolean isHighValue() {
            return isHighValue;
        }

        public void setIsHighValue(boolean highValue) {
            isHighValue = highValue;
        }

        public String getmFromPhoneNumber() {
            return mFromPhoneNumber;
        }

        public void setmFromPhoneNumber(String mFromPhoneNumber) {
            this.mFromPhoneNumber = mFromPhoneNumber;
        }

        public String getmFromContactName() {
            return mFromContactName;
        }

        public void setmFromContactName(String mFromContactName) {
            this.mFromContactName = mFromContactName;
        }

        public String getmToContactName() {
            return mToContactName;
        }

        public void setmToContactName(String mToContactName) {
            this.mToContactName = mToContactName;
        }

        public String getmToPhoneNumber() {
            return mToPhoneNumber;
        }

        public void setmToPhoneNumber(String mToPhoneNumber) {
            this.mToPhoneNumber = mToPhoneNumber;
        }
    }

    /**
     * Scan icon callbacks: startLoadScan receives the load's LoadShortModel, which stays null if
     * setShortModel was never called, and ShowConfirmationNumber receives the stored confirmation
     * number.
     */
    public interface LoadScanIconListener{
        void startLoadScan(LoadShortModel shortModel);
        void ShowConfirmationNumber(String string);
    }
}
