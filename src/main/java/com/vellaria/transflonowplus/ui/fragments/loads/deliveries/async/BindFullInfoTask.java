/*
 * Builds the full load-details rows, adding per-leg contents and carrier instructions to the base
 * row sequence. The base bindFields calls these steps; addLegs adds a header and then one contents
 * row per leg, each carrying addresses, parsed pickup and delivery dates, weight, volume,
 * content-type codes and package items. Instructions are shown unlabeled in monospace with links
 * for free-form loads and under a label otherwise. That choice relies on mIsFreeFormLoad, which
 * the base sets before this step runs.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.deliveries.async;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.DirectionModel;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.PackageItemModel;
import com.vellaria.transflonowplus.data.model.loads.PackageModel;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.SmallWithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.ContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.LoadContentsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.widgets.loads.custom.LoadContentsPackage;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.dictionary.DictionaryUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BindFullInfoTask extends BaseBindLoadInfoTask<LoadFullModel> {

    private static final String TAG = Log.getNormalizedTag(BindFullInfoTask.class);

    public BindFullInfoTask(Context context, LoadInfoAdapter.OnLoadViewEvents mViewListener,
                            LoadFullModel load, BaseAdapter adapter, List<DelegateAdapterDataModel> adapterList, RecipientHelper recipient, boolean isFromCache) {
        super(context, mViewListener, load, adapter, adapterList, recipient, isFromCache);
    }

    @Override
    protected void addLegs() {
        // The legs section is added only when there is at least one leg; the header is the
        // contents label followed by the count, e.g. " (3)" for three legs.
        if (mLoad.getLegs() != null && mLoad.getLegs().size() > 0) {
            mAdapterList.add(new HeaderDelegateAdapter.HeaderDataModel(
                    getString(R.string.label_contents) + " (" + mLoad.getLegs().size() + ")"));
            addLegsInfo();
        }
    }

    private void addLegsInfo() {
        // Legs are numbered from 1 in list order.
        int counter = 1;
        for (LegModel model : mLoad.getLegs()) {

            LoadContentsDelegateAdapter.LoadContentsDataModel contents
                    = new LoadContentsDelegateAdapter.LoadContentsDataModel(model, counter++);

            DirectionModel tempDirection = model.getFrom();
            if (tempDirection != null) {
                // Each end gets a short address and its zip separately; a missing end passes nulls
                // for both.
                contents.setAddressFrom(AddressUtil.buildShortAddress(tempDirection), tempDirection.getZip());
            } else {
                contents.setAddressFrom(null, null);
            }

            tempDirection = model.getTo();
            if (tempDirection != null) {
                contents.setAddressTo(AddressUtil.buildShortAddress(tempDirection), tempDirection.getZip());
            } else {
                contents.setAddressTo(null, null);
            }

            try {
                // A null date string throws NullPointerException and a malformed one throws
                // ParseException; both leave the pickup date null.
                contents.setPickupDate(DateFormatter.DELIVERIES_INPUT_DATE_FORMAT.parse(model.getShippingDate()));
            } catch (NullPointerException e) {
                contents.setPickupDate(null);
            } catch (ParseException e) {
                contents.setPickupDate(null);
            }

            try {
                // Delivery date follows the same rule: null or unparseable input gives a null
                // date.
                contents.setDeliveryDate(DateFormatter.DELIVERIES_INPUT_DATE_FORMAT.parse(model.getDeliveryDate()));
            } catch (NullPointerException e) {
                contents.setDeliveryDate(null);
            } catch (ParseException e) {
                contents.setDeliveryDate(null);
            }

            PackageModel tempPackageModel = model.getPackage();
            if (tempPackageModel != null) {
                // A zero weight is shown as a dash; otherwise it has two decimals in the default
                // locale plus the unit's dictionary value, e.g. 12.5 with a unit gives "12.50 "
                // followed by that value.
                if (tempPackageModel.getWeight().getValue() != 0) {
                    String Weight = String.format("%.2f",
                            tempPackageModel.getWeight().getValue());
                    if (!TextUtils.isEmpty(tempPackageModel.getWeight().getUnit())) {
                        Weight += " " + DictionaryUtils.getValue(tempPackageModel.getWeight()
                                .getUnit());
                    }
                    contents.setContentsWeight(Weight);
                } else {
                    contents.setContentsWeight("—");
                }

                // Volume follows the weight rule: a dash for zero, otherwise two decimals and an
                // optional unit.
                if (tempPackageModel.getVolume().getValue() != 0) {
                    String Volume = String.format("%.2f",
                            tempPackageModel.getVolume().getValue());
                    if (!TextUtils.isEmpty(tempPackageModel.getVolume().getUnit())) {
                        Volume += " " + DictionaryUtils.getValue(tempPackageModel.getVolume()
                                .getUnit());
                    }
                    contents.setContentsVolume(Volume);
                } else {
                    contents.setContentsVolume("—");
                }

                // content type codes: 2 - adhesive, 4 - fragile
                if (model.isAdhesive()) {
                    contents.addContentType(2);
                }

                if (model.isFragile()) {
                    contents.addContentType(4);
                }

                List<PackageItemModel> packageItemModels = tempPackageModel.getPackageItems();
                // A null or empty item list leaves the packages null rather than an empty list.
                int size = packageItemModels != null ? packageItemModels.size() : 0;
                List<LoadContentsPackage> loadContentsPackages = null;
                if (size > 0) {
                    loadContentsPackages = new ArrayList<LoadContentsPackage>(size);
                    for (PackageItemModel packageItem : packageItemModels) {
                        // Each item becomes a LoadContentsPackage built with the context, holding
                        // its type as description and its quantity as text.
                        LoadContentsPackage tempModel = new LoadContentsPackage(mContext);
                        tempModel.setPackageDescription(packageItem.getType());
                        tempModel.setPackageQuantity(String.valueOf(packageItem.getQuantity()));
                        loadContentsPackages.add(tempModel);
                    }
                }
                contents.setDeliveryContentsPackages(loadContentsPackages);
            } else {
                // With no package, weight and volume show dashes, and no content types or package
                // list are set.
                contents.setContentsWeight("—");
                contents.setContentsVolume("—");
            }

            mAdapterList.add(contents);
        }
    }

    @Override
    protected void addCarrierSpecialInstructions() {
        String tempString = mLoad.getCarrierSpecialInstructions();
        // Truncation to the free-form width happens before trimming, so leading spaces count
        // toward the width; a width of 0 or less keeps the full text.
        if (mLoad.getFreeFormWidth() > 0) {
            //chop the description text to the free form width if needed
            tempString = StringUtils.truncateString(tempString, mLoad.getFreeFormWidth());
        }
        // Null or empty instructions add no row.
        if (!TextUtils.isEmpty(tempString)) {
            // cut spaces at the beginning and ending of string
            tempString = tempString.trim();
            if (mIsFreeFormLoad) {
                // Free-form text gets no label, a monospace font and clickable links.
                SmallWithSubtitleDelegateAdapter.SmallWithSubtitleDataModel model =
                        new SmallWithSubtitleDelegateAdapter.SmallWithSubtitleDataModel(null, tempString, true);
                model.setToMonoSpace(true);
                model.enableLinks(true);

                mAdapterList.add(model);
            } else {
                mAdapterList.add(
                        new SmallWithSubtitleDelegateAdapter.SmallWithSubtitleDataModel(
                                getString(R.string.label_carrier_instructions), tempString, true));
            }
        }
    }

    @Override
    protected void addLoadPropertiesInfo() {
        // Same badge rule as the base: more than 2 stops or any set flag adds the row.
        boolean isMultipleStop = mLoad.getStopCount() > 2;
        int stops = mLoad.getStopCount();
        boolean isHighValue = mLoad.isHighValue();
        boolean isAdhesive = mLoad.isAdhesive();
        boolean isFragile = mLoad.isFragile();
        if (stops > 2 || isAdhesive || isFragile || isHighValue) {
            mAdapterList.add(
                    new ContentImageTypesDelegateAdapter.ContentImageTypesDataModel(
                            isMultipleStop, stops, isAdhesive, isFragile, isHighValue
                    )
            );
        }
    }

}
