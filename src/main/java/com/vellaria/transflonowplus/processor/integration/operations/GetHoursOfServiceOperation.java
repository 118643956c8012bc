/*
 * Fetches a driver's record from the hos endpoint of the customer integration server and reduces
 * it to a single lock flag. doWork runs under a class-wide lock, sends the GET, maps the reply
 * onto HoursOfServiceModel with JsonHandler and returns its lock value.
 */
package com.vellaria.transflonowplus.processor.integration.operations;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.integration.model.in.HoursOfServiceModel;
import com.vellaria.transflonowplus.processor.integration.net.CustomerApi;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;

public class GetHoursOfServiceOperation extends CustomerOperation<Boolean> {
    private static final String TAG = Log.getNormalizedTag(GetHoursOfServiceOperation.class);

    private static final Object lock = new Object();

    private final String driverId;

    public GetHoursOfServiceOperation(Context context, String recipientId, CustomerIntegrationModel customerIntegrationModel, String driverId) {
        super(context, customerIntegrationModel, recipientId);

        this.driverId = driverId;
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        synchronized (lock) {
            // recipientId fills the dsNumber slot, giving the path hos/{driverId}/{recipientId};
            // errors from the request propagate as JustThrowable.
            String result = CustomerApi.getHoursOfService(mContext, customerIntegrationModel, recipientId, driverId);
            Boolean locked = false;

            try {

                JsonHandler<HoursOfServiceModel> jsonHandler = new JsonHandler<>();
                HoursOfServiceModel results = jsonHandler.fromJsonString(result, HoursOfServiceModel.class);

                locked = results.isLock();

            } catch (Throwable t) {
                // Any parse or mapping failure, including a null model, leaves locked at false, so
                // an unreadable reply reads as unlocked.
                t.printStackTrace();
                Log.e(TAG, t);
            }

            return locked;
        }
    }
}
