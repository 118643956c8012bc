package com.vellaria.transflonowplus.processor.operations.impl.ondemand;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.model.ondemand.TODSearchModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

/**
 * Operation: SubmitTODBatchSearchOperation
 * Submit a new search to get TOD Batches.
 */
public class SubmitTODBatchSearchOperation extends Operation<NotificationWrapperModel> {
    private static final String TAG = Log.getNormalizedTag(SubmitTODBatchSearchOperation.class);

    /**
     * The search criteria are sent as given in the single request made by doWork.
     */
    private final TODSearchModel mSearchModel;

    /**
     * Constructor for SubmitTODBatchSearchOperation
     * @param context Context
     * @param searchModel TODSearchModel
     */
    public SubmitTODBatchSearchOperation(final Context context, final TODSearchModel searchModel) {
        super(context);

        mSearchModel = searchModel;
    }

    /**
     * Performs a submit of a new search to obtain TOD batches.
     * @return NotificationWrapperModel
     * @throws JustThrowable
     */
    @Override
    protected NotificationWrapperModel doWork() throws JustThrowable {
        // The server answers a search with a notification payload rather than a batch list, so
        // this operation returns no batches itself.
        String result = TransFloApi.submitTODBatchSearch(mContext, mSearchModel);

        // The full response body is written to the debug log.
        Log.d(TAG, "result = " + result);

        JsonHandler<NotificationWrapperModel> handler = new JsonHandler<>();
        NotificationWrapperModel notificationWrapperModel = handler.fromJsonString(result, NotificationWrapperModel.class);

        return notificationWrapperModel;
    }

}
