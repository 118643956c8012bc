/*
 * Offers one entry point per background operation: each builds the matching operation object with
 * the application context and its arguments and hands it to a fresh Processor under an operation
 * key. Most operations come in pairs: one overload draws a new key from Processor.getId and
 * returns it, so the caller can later unsubscribe, read the cached result or clear it, while the
 * other takes a key the caller already holds, which restarts that operation and drops its earlier
 * observer and result. A process-wide instance is set up by init and read by getInstance.
 */
package com.vellaria.transflonowplus.processor;

import android.content.Context;
import android.location.Location;

import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.loads.CountersModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortListModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.data.model.loads.TruckstopModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationResponseModel;
import com.vellaria.transflonowplus.processor.operations.impl.load.ClarifyStopsCoordsOperation;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetDeliveriesByRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetDeliveryByIdOperation;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetFilteredDeliveriesOperation;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetHomePageCountersOperation;
import com.vellaria.transflonowplus.processor.operations.impl.recipients.GetRecipientInfoOperation;
import com.vellaria.transflonowplus.processor.operations.impl.recipients.ValidateRecipientInfoOperation;
import com.vellaria.transflonowplus.processor.operations.impl.truckstop.GetTruckstopsOperation;

import java.util.List;

import rx.Observer;

public class ProcessorHelper {
    /**
     * Holds the application context rather than the one passed in, so a helper kept in the static
     * instance does not keep an Activity alive.
     */
    private final Context mContext;
    private static ProcessorHelper sInstance;

    public ProcessorHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Must run before any getInstance call; calling it again replaces the instance.
     */
    public static void init(Context context) {
        sInstance = new ProcessorHelper(context.getApplicationContext());
    }

    public static ProcessorHelper getInstance() {
        // Fails fast with IllegalStateException instead of returning null when init has not run.
        if(sInstance == null) {
            throw new IllegalStateException("You should call init() method first!");
        }
        return sInstance;
    }

    public long getRecipientInfo(String recipientID, Observer<RecipientHelper> observer) {
        // The key returned here can be passed back to the other overload to rerun the lookup, or
        // to Processor.clearOperation once the result is no longer needed.
        long operationID = Processor.getId();
        getRecipientInfo(recipientID, operationID, observer);
        return operationID;
    }

    public void getRecipientInfo(String recipientID, long operationID, Observer<RecipientHelper> observer) {
        // A new Processor per call is enough because observers and results live in its static
        // maps, not in the instance.
        Processor<RecipientHelper> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID, new GetRecipientInfoOperation(mContext, recipientID), observer);
    }

    public long validateRecipientInfo(RecipientHelper recipientHelper, UserHelper userHelper, Observer<RecipientValidationResponseModel> observer) {
        long operationID = Processor.getId();
        validateRecipientInfo(recipientHelper, userHelper, operationID, observer);
        return operationID;
    }

    public void validateRecipientInfo(RecipientHelper recipientHelper, UserHelper userHelper, long operationID, Observer<RecipientValidationResponseModel> observer) {
        Processor<RecipientValidationResponseModel> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID, new ValidateRecipientInfoOperation(mContext, recipientHelper, userHelper), observer);
    }

    public long getHomePageCounters(String recipientID, String dataSource, Observer<CountersModel> observer) {
        long operationID = Processor.getId();
        getHomePageCounters(operationID, recipientID, dataSource, observer);
        return operationID;
    }

    /**
     * Unlike most overloads here, the key comes first in the argument list.
     */
    public void getHomePageCounters(long operationID, String recipientID, String dataSource, Observer<CountersModel> observer) {
        Processor<CountersModel> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID, new GetHomePageCountersOperation(mContext, recipientID, dataSource), observer);
    }

    /**
     * Only a caller-supplied key is accepted, so the caller must first obtain one from
     * Processor.getId.
     */
    public void getDeliveriesByRecipient(long operationID, String recipientID, String dataSource, Observer<LoadShortListModel> observer) {
        Processor<LoadShortListModel> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID, new GetDeliveriesByRecipientOperation(mContext, recipientID, dataSource), observer);
    }

    /**
     * Also key-only; filter and filterValue are passed unchanged to the operation.
     */
    public void getFilteredDeliveries(long operationID, String recipientID, String dataSource, String filter, String filterValue, Observer<LoadShortListModel> observer) {
        Processor<LoadShortListModel> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID, new GetFilteredDeliveriesOperation(mContext, recipientID, dataSource, filter, filterValue), observer);
    }

    /**
     * deliveryId identifies the delivery and is distinct from the returned operation key.
     */
    public long getDeliveryById(long deliveryId, String dataSource, Observer<LoadFullModel> observer) {
        long operationID = Processor.getId();
        getDeliveryById(deliveryId, dataSource, operationID, observer);
        return operationID;
    }

    public void getDeliveryById(long deliveryId, String dataSource, long operationId, Observer<LoadFullModel> observer) {
        Processor<LoadFullModel> mProcessor = new Processor<>();
        mProcessor.performOperation(operationId,
                new GetDeliveryByIdOperation(mContext, deliveryId, dataSource), observer);
    }

    /**
     * radius and filter are passed to the operation as given; in the other overload the key sits
     * between radius and filter.
     */
    public long getTruckstops(Location location, int radius, String filter, Observer<List<TruckstopModel>> observer) {
        long operationID = Processor.getId();
        getTruckstops(location, radius, operationID, filter, observer);
        return operationID;
    }

    public void getTruckstops(Location location, int radius, long operationID, String filter, Observer<List<TruckstopModel>> observer) {
        Processor<List<TruckstopModel>> mProcessor = new Processor<>();
        mProcessor.performOperation(operationID,
                new GetTruckstopsOperation(mContext, location, radius, filter), observer);
    }

    /**
     * Returns the key under which the stops list produced by the operation is cached.
     */
    public long clarifyStopsCoordsWithGeocoder(List<StopModel> stops, Observer<List<StopModel>> observer) {
        long operationId = Processor.getId();
        clarifyStopsCoordsWithGeocoder(stops, operationId, observer);
        return operationId;
    }

    public void clarifyStopsCoordsWithGeocoder(List<StopModel> stops, long operationId, Observer<List<StopModel>> observer) {
        Processor<List<StopModel>> mProcessor = new Processor<>();
        mProcessor.performOperation(operationId, new ClarifyStopsCoordsOperation(mContext, stops), observer);
    }
}
