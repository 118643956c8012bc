/*
 * Searches the server for a delivery by load number on behalf of a recipient. doWork builds a
 * request that carries the load number, the recipient id and the recipient's registration field
 * values as metadata. It sends the request and parses the JSON reply into a
 * LoadSearchResponseModel. Nothing is cached or stored locally, so every run makes a network call.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import android.content.Context;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadSearchRequestModel;
import com.vellaria.transflonowplus.data.model.loads.LoadSearchResponseModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Operation used to search and return a delivery by load number
 *
 */
public class SearchDeliveryByLoadNumberOperation extends Operation<LoadSearchResponseModel> {
    private static final String TAG = LogUtils.makeLogTag(SearchDeliveryByLoadNumberOperation.class);

    /**
     * Used inside the request and also to look up the recipient whose registration fields become
     * metadata.
     */
    private final String mRecipientId;
    private final String mLoadNumber;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param recipientId       Recipient id
     * @param loadNumber        Recipient load number
     */
    public SearchDeliveryByLoadNumberOperation(final Context context, final String recipientId, final String loadNumber) {
        super(context);
        //----------------------------------------------------------------
        // Set the class variables
        //----------------------------------------------------------------
        mRecipientId = recipientId;
        mLoadNumber = loadNumber;
    }

    /**
     * The request is rebuilt on each doWork call, so changes to the recipient's registration
     * fields between runs are picked up.
     */
    @Override
    protected LoadSearchResponseModel doWork() throws JustThrowable {
        //----------------------------------------------------------------
        // Do the load search
        //----------------------------------------------------------------
        final String loadSearchResult = LoadsApi.searchForLoad(mContext, buildRequestModel());

        //----------------------------------------------------------------
        // Build the JSON handler object
        //----------------------------------------------------------------
        final JsonHandler<LoadSearchResponseModel> jsonHandler = new JsonHandler<>();

        //----------------------------------------------------------------
        // Convert the JSON string to a model
        //----------------------------------------------------------------
        return jsonHandler.fromJsonString(loadSearchResult, LoadSearchResponseModel.class);
    }

    /**
     * Each registration field becomes one id/value metadata pair, in the order
     * getRegistrationFields returns them. Two fields with ids 3 and 7 add two entries, appended
     * after whatever metadata the constructor created.
     */
    private LoadSearchRequestModel buildRequestModel() {
        final LoadSearchRequestModel loadSearchRequestModel = new LoadSearchRequestModel(mLoadNumber, mRecipientId);

        //----------------------------------------------------------------
        // Fill in the load search meta data values
        //----------------------------------------------------------------
        RecipientHelper recipient = Chest.getUserHelper(mContext).getRecipient(mRecipientId);
        // An unknown recipient is not an error. The request is still sent with the load number and
        // recipient id, and no registration metadata is added.
        if (recipient != null) {
            for (FieldHelper fieldHelper : recipient.getRegistrationFields()) {
                loadSearchRequestModel.getMetadata()
                        .add(new IdValueModel(fieldHelper.getFieldId(), fieldHelper.getFieldValue()));
            }
        }

        return loadSearchRequestModel;
    }
}
