/*
 * Shows the details of one leg as a list of typed rows, each rendered by its own delegate adapter
 * inside ContentsInfoAdapter. The LegModel comes from the "leg_model" argument the first time and
 * from saved state after that. Each time the view is created, a PopulateListAsyncTask turns the
 * model into row data models in a fixed order: special indicators, BOL number, from/to addresses,
 * shipping and delivery dates, total weight and volume, carrier instructions, per-package carrier
 * rows and per-order rows. The task builds the adapter on its background thread and posts the
 * adapter assignment to the UI thread. Its result code drives an error toast in onPostExecute.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.deliveries;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.DirectionModel;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.OrderModel;
import com.vellaria.transflonowplus.data.model.loads.PackageItemModel;
import com.vellaria.transflonowplus.data.model.loads.PackageModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.ContentsInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.WithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.CarrierInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.ContentsContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.DirectionalDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.OrdersInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo.WeightCubesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.WithBulletAndSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.dictionary.DictionaryUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displays delivery information
 */
public class ContentsInfoFragment extends BaseFragment {
    /**
     * Used in the assertion message in onCreateView.
     */
    private static final String TAG = LogUtils.makeLogTag(ContentsInfoFragment.class);

    private static final String LEG_MODEL_OUT_STATE = "leg_model_out_state";

    private ListView mListView;

    /**
     * Read by the background task and written to saved state. Every row is built from it.
     */
    private LegModel mLegModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState != null) { // check if it is re-creating
            mLegModel = savedInstanceState.getParcelable(LEG_MODEL_OUT_STATE);
        } else {
            // Arguments are read only on first creation, and they must carry a LegModel under
            // "leg_model".
            mLegModel = args.getParcelable("leg_model");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LEG_MODEL_OUT_STATE, mLegModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().setTitle("BOL Details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list, container, false);
        // This check runs only when Java assertions are enabled.
        assert v != null : TAG + " Root view must not be null!";

        mListView = (ListView) v.findViewById(R.id.list);

        // The list stays empty until the task posts its adapter. A new task is started each time
        // the view is re-created.
        new PopulateListAsyncTask().execute();// populating a list
        return v;
    }


    /**
     * Asynch Task used to populate details fragment list of information data
     */
    private class PopulateListAsyncTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Captured in onPreExecute on the UI thread. A null value here makes doInBackground return
         * -1 without building any rows.
         */
        private BaseActivity mActivity;

        @Override
        protected void onPreExecute() {
            mActivity = getBaseActivity();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode;
            if (mActivity == null) {
                resultCode = -1; // internal error
            } else {
                List<DelegateAdapterDataModel> list = new ArrayList<>();

                // -Building special indicators items list (Adhesive, Fragile, HighValue)
                boolean isAdhesiveItem = mLegModel.isAdhesive();
                boolean isFragileItem = mLegModel.isFragile();
                boolean isHighValueItem = mLegModel.isHighValue();
                // At most one indicator row is added, and only when at least one flag is set. It
                // carries all three flags.
                if (isAdhesiveItem || isFragileItem || isHighValueItem) {
                    DelegateAdapterDataModel dataModel =
                            new ContentsContentImageTypesDelegateAdapter.ContentImageTypesDataModel(
                                    isAdhesiveItem,
                                    isFragileItem,
                                    isHighValueItem
                            );
                    list.add(dataModel);
                }

                // -Building bol-number item
                DelegateAdapterDataModel dataModel = new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                        mActivity.getString(R.string.label_bol),
                        mLegModel.getBolNumber());
                // dataModel is reused for each later single row before that row is added.
                list.add(dataModel);

                // -Building address items
                DirectionModel fromDirection = mLegModel.getFrom();
                DirectionModel toDirection = mLegModel.getTo();
                DirectionalDelegateAdapter.DirectionalDataModel directionalDataModel =
                        new DirectionalDelegateAdapter.DirectionalDataModel();

                // The directional row is added even when both ends are null. The fields for a
                // missing end are simply never set.
                if (fromDirection != null) {
                    directionalDataModel.setCompanyFromName(fromDirection.getCompany());
                    directionalDataModel.setAddressFrom(AddressUtil.buildFullStreetAddressByRaws(fromDirection));
                    directionalDataModel.setCityFrom(AddressUtil.buildShortAddressWithZip(fromDirection));
                    directionalDataModel.setContactFrom(fromDirection.getName());
                    directionalDataModel.setPhoneFrom(fromDirection.getPhoneNumber());
                }
                if (toDirection != null) {
                    directionalDataModel.setCompanyToName(toDirection.getCompany());
                    directionalDataModel.setAddressTo(AddressUtil.buildFullStreetAddressByRaws(toDirection));
                    directionalDataModel.setCityTo(AddressUtil.buildShortAddressWithZip(toDirection));
                    directionalDataModel.setContactTo(toDirection.getName());
                    directionalDataModel.setPhoneTo(toDirection.getPhoneNumber());
                }
                list.add(directionalDataModel);

                // -Building shipping date item
                String tempString = DateFormatter.formatDeliveryDate(mLegModel.getShippingDate())
                        + ", " + (mLegModel.getShippingTime() == null ? "" : mLegModel.getShippingTime());
                // A row is skipped only when the date and time are both empty or missing, since ""
                // + ", " + "" gives exactly ", ". If just one part is present, the row is still
                // shown with the separator.
                if (!tempString.equals(", ")) {
                    dataModel = new WithBulletAndSubtitleDelegateAdapter.WithBulletSubtitleDataModel(
                            mActivity.getString(R.string.label_shipping_date),
                            tempString,
                            R.drawable.ic_loads_date_shipping);
                    list.add(dataModel);
                }

                // -Building delivery date item
                tempString = DateFormatter.formatDeliveryDate(mLegModel.getDeliveryDate())
                        + ", " + (mLegModel.getDeliveryTime() == null ? "" : mLegModel.getDeliveryTime());
                // Same rule as the shipping row: the row is skipped only when the formatted date
                // and the time both come out empty.
                if (!tempString.equals(", ")) {
                    dataModel = new WithBulletAndSubtitleDelegateAdapter.WithBulletSubtitleDataModel(
                            mActivity.getString(R.string.label_load_date),
                            tempString,
                            R.drawable.ic_loads_date_delivery);
                    list.add(dataModel);
                }

                // -Building weight/volume item
                PackageModel tempPackage = mLegModel.getPackage();
                // getWeight() and getVolume() are dereferenced without checks, so they must be
                // non-null whenever a package exists.
                if (tempPackage != null) {
                    String weight = "—";
                    String volume = "—";
                    // A zero value keeps the dash, but a unit is still appended. For example,
                    // value 0 with a unit gives "— " plus the dictionary value. A value of 1234.5
                    // gives "1234.50" plus the unit, formatted with the default locale.
                    if (tempPackage.getWeight().getValue() != 0) {
                        weight = String.format("%.2f", tempPackage.getWeight().getValue());
                    }
                    if (!TextUtils.isEmpty(tempPackage.getWeight().getUnit())) {
                        weight = weight + " " + DictionaryUtils.getValue(tempPackage.getWeight().getUnit());
                    }
                    if (tempPackage.getVolume().getValue() != 0) {
                        volume = String.format("%.2f", tempPackage.getVolume().getValue());
                    }
                    if (!TextUtils.isEmpty(tempPackage.getVolume().getUnit())) {
                        volume = volume + " " + DictionaryUtils.getValue(tempPackage.getVolume().getUnit());
                    }
                    DelegateAdapterDataModel weightCubesData = new WeightCubesDelegateAdapter.WeightCubesDataModel(weight, volume);
                    list.add(weightCubesData);
                }

                // -Building carrier instructions item
                tempString = mLegModel.getCarrierSpecialInstructions();
                // The instructions are trimmed first, so a text made only of whitespace adds no
                // row.
                if (tempString != null) {
                    tempString = tempString.trim();
                    if (!TextUtils.isEmpty(tempString)) {
                        dataModel = new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                                mActivity.getString(R.string.label_carrier_instructions),
                                tempString, false);
                        list.add(dataModel);
                    }
                }

                // -Building carrier information items
                if (tempPackage != null) {
                    // getPackageItems() must be non-null when a package exists, because size() is
                    // called on it directly. An empty list adds no header and no rows.
                    List<PackageItemModel> tempPackageItems = tempPackage.getPackageItems();
                    int tempLength = tempPackageItems.size();
                    if (tempLength > 0) {
                        dataModel = new HeaderDelegateAdapter.HeaderDataModel(mActivity.getString(R.string.label_carrier_information));
                        list.add(dataModel);

                        // Each item becomes one carrier row, and the final item is flagged with
                        // setLast.
                        for (int i = 0; i < tempLength; i++) {
                            PackageItemModel packageItemModel = tempPackageItems.get(i);
                            DelegateAdapterDataModel carrierInfoModel = new CarrierInfoDelegateAdapter.CarrierInfoDataModel();
                            tempString = String.format("%.2f", packageItemModel.getVolume().getValue());
                            String unitString = "";
                            // Unlike the total row, a zero volume shows only the dash with no
                            // unit. A non-zero 12.5 gives "12.50 " plus the dictionary unit.
                            if (packageItemModel.getVolume().getValue() == 0) {
                                tempString = "—";
                            } else {
                                tempString = tempString + " ";
                                unitString = DictionaryUtils.getValue(packageItemModel.getVolume().getUnit());
                            }
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel)
                                    .setVolume(tempString + unitString);
                            tempString = String.format("%.2f", packageItemModel.getWeight().getValue());
                            unitString = "";
                            // Same zero rule as volume. Only the weight string is passed through
                            // processUiValue.
                            if (packageItemModel.getWeight().getValue() == 0) {
                                tempString = "—";
                            } else {
                                tempString = tempString + " ";
                                unitString = DictionaryUtils.getValue(packageItemModel.getWeight().getUnit());
                            }
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel).
                                    setWeight(StringUtils.processUiValue(tempString + unitString));
                            // When the processed type equals the dash, the quantity is shown as
                            // "0", whatever getQuantity() returns.
                            tempString = StringUtils.processUiValue(packageItemModel.getType()); // package type
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel).setPackageType(tempString);
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel)
                                    .setPackageQuantity((("—".equals(tempString)) ? "0" : String.valueOf(packageItemModel.getQuantity()))); // package quantity
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel).setContents(processDescriptionAndFreightClass(packageItemModel));
                            ((CarrierInfoDelegateAdapter.CarrierInfoDataModel) carrierInfoModel).setLast((i == (tempLength - 1)));
                            list.add(carrierInfoModel);
                        }
                    }
                }

                // -Building orders information items
                List<OrderModel> tempOrders = mLegModel.getOrders();
                // The orders header and rows appear only for a non-null, non-empty list.
                if (tempOrders != null && tempOrders.size() > 0) {
                    dataModel = new HeaderDelegateAdapter.HeaderDataModel(
                            mActivity.getString(R.string.label_orders_information));
                    list.add(dataModel);
                    int tempLength = tempOrders.size();
                    OrderModel orderModel;
                    for (int i = 0; i < tempLength; i++) {
                        orderModel = tempOrders.get(i);
                        // The last flag marks the final order row, in the same way as the carrier
                        // rows.
                        dataModel = new OrdersInfoDelegateAdapter.OrdersInfoDataModel(
                                StringUtils.processUiValue(orderModel.getPurchaiseOrderNo()),// PO number
                                StringUtils.processUiValue(orderModel.getOrderNo()),         // Order number
                                processShipData(orderModel),                                 // Package quantity + weight + weight uom
                                (i == (tempLength - 1))                                      // last
                        );
                        list.add(dataModel);
                    }
                }

                // The adapter is built off the UI thread, and only setAdapter is posted. The null
                // check on mListView skips the assignment if no list view is held.
                final ContentsInfoAdapter adapter = new ContentsInfoAdapter(mActivity, list);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mListView) {
                                mListView.setAdapter(adapter);
                            }
                        }
                    });
                }
                // Returns 0 as soon as the post is queued, before the adapter is actually
                // attached.
                return 0;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // An error toast is shown only for a non-zero code while an activity was captured.
            // ErrorsFabric maps the code to the text.
            if (result != 0 && mActivity != null) {
                mActivity.showToast(ErrorsFabric.getErrorString(mActivity, result));
            }
        }

        /**
         * Process Description and Freight Class of package item
         * (Returns "Description, <freight class> <freight class label>")
         */
        public String processDescriptionAndFreightClass(PackageItemModel model) {
            // Example: description "Pallets" and class "70" give "Pallets, 70 " plus the freight
            // class label. Only "70" gives "70 " plus the label. Both empty give "—".
            String result = "";

            String description = model.getDescription();
            String freightClass = model.getFreightClass();

            if (TextUtils.isEmpty(description) && TextUtils.isEmpty(freightClass)) {
                result = "—";
            } else {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(description)) {
                    builder.append(description);
                }
                if (!TextUtils.isEmpty(freightClass)) {
                    if (builder.length() != 0) {
                        builder.append(", ");
                    }
                    // Without an activity the label cannot be read, so the whole result becomes
                    // the dash and any description is dropped.
                    if (mActivity == null) {
                        result = "—";
                    } else {
                        builder.append(freightClass).append(" ").append(mActivity.getString(R.string.label_freight_class));
                        result = builder.toString();
                    }
                } else {
                    result = builder.toString();
                }
            }
            return result;
        }

        /**
         * Returns "X pkgs, Y weightUom"
         */
        public String processShipData(OrderModel orderModel) {
            // Example: quantity 3 and weight 1250.0 give "3 " plus the packages label, then ",
            // 1250.00 " plus the dictionary unit. getWeight() must be non-null.
            String result = "";

            if (mActivity == null) {
                result = "—";
            } else {
                String quantity = String.valueOf(orderModel.getQuantity());
                String weight = String.format("%.2f", orderModel.getWeight().getValue());
                String uom = DictionaryUtils.getValue(orderModel.getWeight().getUnit());
                result = quantity + " " + mActivity.getString(R.string.label_pkgs) + ", " + weight + " " + uom;
            }

            return result;
        }

    }
}
