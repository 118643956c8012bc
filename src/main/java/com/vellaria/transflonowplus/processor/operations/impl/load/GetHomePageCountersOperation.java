/*
 * Loads the home-page counters for a recipient from the server, with a local fallback. doWork
 * fetches and parses the counters. updatePersisted writes nothing to storage and only keeps the
 * fresh model in this instance. getPersisted prefers that in-memory copy and falls back to the
 * counters read through the provider helper.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import static com.vellaria.transflonowplus.util.LogUtils.LOGD;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.loads.CountersModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Operation used to load the Home page counters
 *
 */
public class GetHomePageCountersOperation extends CachedOperation<CountersModel> {
    private static final String TAG = LogUtils.makeLogTag(GetHomePageCountersOperation.class);

    private final String mRecipientId;

    /**
     * Latest server counters, held by this instance only. It is null until updatePersisted runs
     * and is gone once the operation is discarded.
     */
    private CountersModel cloudModel;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param recipientId       Recipient id
     * @param dataSource        Data source
     */
    public GetHomePageCountersOperation(final Context context,
                                        final String recipientId, final String dataSource) {
        super(context, dataSource);
        //----------------------------------------------------------------
        // Set the class variables
        //----------------------------------------------------------------
        mRecipientId = recipientId;
    }

    @Override
    protected void updatePersisted(final CountersModel updated) {
        cloudModel = updated;
    }

    @Override
    protected CountersModel getPersisted() throws JustThrowable {
        LOGD(TAG, "getPersisted counters");
        // Once a server result has been recorded, later reads on the same instance return it
        // instead of the stored counters.
        return cloudModel != null ?
                cloudModel :
                mProviderHelper.getCountersModel(mRecipientId);
    }

    @Override
    protected CountersModel doWork() throws JustThrowable {
        LOGD(TAG, "doWork counters");
        final String countersResult = LoadsApi.getHomePageCounters(mContext, mRecipientId);
        final JsonHandler<CountersModel> jsonHandler = new JsonHandler<>();

        return jsonHandler.fromJsonString(countersResult, CountersModel.class);
    }
}
