/*
 * Downloads one full delivery, links its stops to its legs and derives per-stop state before
 * returning it. For each stop, the leg ids listed on the stop are matched against the model's legs
 * to attach pickup and dropoff objects, and their counts decide the stop type. Completion then
 * comes either from the delivery state or from the recipient's load workflow helper.
 * updatePersisted saves both the full model and its short form, and getPersisted reads the full
 * model back by id.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import android.content.Context;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadWorkflowHelper;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Operation used to load a Delivery by its id
 *
 */
public class GetDeliveryByIdOperation extends CachedOperation<LoadFullModel> {
    private static final String TAG = LogUtils.makeLogTag(GetDeliveryByIdOperation.class);

    private final long mDeliveryId;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param deliveryId        Delivery id
     * @param dataSource        Data source
     */
    public GetDeliveryByIdOperation(final Context context,
                                    final long deliveryId, final String dataSource) {
        super(context, dataSource);
        //----------------------------------------------------------------
        // Set the class variables
        //----------------------------------------------------------------
        mDeliveryId = deliveryId;
    }

    @Override
    protected void updatePersisted(final LoadFullModel updated) throws JustThrowable {
        mProviderHelper.persistDelivery(updated);
        mProviderHelper.persistShortDeliveryById(updated.getShortModel());
    }

    @Override
    protected LoadFullModel getPersisted() throws JustThrowable {
        return mProviderHelper.getDeliveryById(mDeliveryId);
    }

    @Override
    protected LoadFullModel doWork() throws JustThrowable {
        final String deliveryResult = LoadsApi.getDeliveryById(mContext, mDeliveryId);
        Log.d(TAG, "delivery = " + deliveryResult
                .replaceAll("\t", ""));
        final JsonHandler<LoadFullModel> jsonHandler = new JsonHandler<>();
        LoadFullModel model = jsonHandler.fromJsonString(deliveryResult, LoadFullModel.class);
        // Recipient data is looked up by the delivery's recipient id. It is consulted only for
        // deliveries that are neither Delivered nor Declined.
        RecipientHelper mRecipient = Chest.getUserHelper(mContext)
                .getRecipient(model.getRecipientId());
        // make linking for stops and legs
        Log.d(TAG, "legs  = " + model.getLegs());
        for (StopModel stop : model.getStops()) {
            int pickupCount;
            int dropoffCount;
            pickupCount = bindPickupObjects(model, stop);
            dropoffCount = bindDropoffObjects(model, stop);
            stop.setStopType(LoadWorkflowHelper.getStopType(pickupCount, dropoffCount));
            // A Delivered or Declined delivery marks every stop completed regardless of its legs;
            // otherwise each stop is judged by the recipient's workflow rules.
            if (model.getState().equals("Delivered") || model.getState().equals("Declined")) {
                stop.setCompleted(true);
            } else {
                stop.setCompleted(mRecipient.getLoadWorkflowHelper().isStopCompleted(stop));
            }
            stop.setLegOperationCompleted();
        }
        // Runs after the loop, so the next-stop choice sees every stop's type, completion flag and
        // bound legs.
        model.setNextStop(LoadWorkflowHelper.getNextStopForLoad(model));
        return model;
    }

    /**
     * Nested loop over the listed ids and all legs, so cost grows with ids times legs, and ids
     * with no matching leg are skipped silently. The leg is also flagged as a pickup and given the
     * stop id, so the link runs both ways. The count is the pickup list size after binding: with
     * ids [5, 9], only leg 5 present and an initially empty list, it returns 1.
     */
    private int bindPickupObjects(final LoadFullModel model, final StopModel stop) {
        for (Long p : stop.getPickUpLegIds()) {
            for (LegModel l : model.getLegs()) {
                if (p.equals(l.getId())) {
                    stop.addPickup(l);
                    l.setInPickups(true);
                    l.setPickupStopId(stop.getId());
                }
            }
        }
        return stop.getPickups().size();
    }

    /**
     * Mirror of bindPickupObjects for drop-off leg ids; it sets the leg's drop-off flag and
     * drop-off stop id.
     */
    private int bindDropoffObjects(final LoadFullModel model, final StopModel stop) {
        for (Long d : stop.getDropOffLegIds()) {
            for (LegModel l : model.getLegs()) {
                if (d.equals(l.getId())) {
                    stop.addDropoff(l);
                    l.setInDropoffs(true);
                    l.setDropoffStopId(stop.getId());
                }
            }
        }
        return stop.getDropoffs().size();
    }
}
