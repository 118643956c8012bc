/*
 * Gathers the thirteen named workflow steps of a load, one LoadWorkflowStep per stage from
 * committing and starting through pickup, delivery and simple stops, and moves them through
 * Android Parcels as a single object. Each step is written with writeParcelable and read back with
 * readParcelable in one fixed sequence, so the Parcel constructor and writeToParcel must list the
 * fields in the same order. Any step may be null, and a null step survives a round trip as null.
 * The string constants carry key names whose values equal the field names, plus three operation
 * names that nothing in this class reads.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain holder: no method checks which steps are set or orders them; callers reach a step through
 * its getter.
 */
public class LoadWorkflowStepWrapper implements Parcelable {
    /**
     * Operation names for the load, leg and stop levels; each value matches its own constant name.
     */
    public static final String loadWorkflowOperation = "loadWorkflowOperation";
    public static final String legWorkflowOperation = "legWorkflowOperation";
    public static final String stopWorkflowOperation = "stopWorkflowOperation";
    /**
     * Keys for the thirteen steps; each value is spelled exactly like the field it names, so
     * commitOptionsKey is "commitOptions" for the commitOptions field.
     */
    public static final String commitOptionsKey = "commitOptions";
    public static final String startWorkflowKey = "startWorkflow";
    public static final String arrivedForPickupKey = "arrivedForPickup";
    public static final String arrivedForPickupAndDeliveryKey = "arrivedForPickupAndDelivery";
    public static final String pickupOptionsKey = "pickupOptions";
    public static final String pickupAdditionalFreightKey = "pickupAdditionalFreight";
    public static final String departFromPickupKey = "departFromPickup";
    public static final String departFromPickupAndDeliveryKey = "departFromPickupAndDelivery";
    public static final String arrivedForDeliveryKey = "arrivedForDelivery";
    public static final String deliveryOptionsKey = "deliveryOptions";
    public static final String departFromDeliveryKey = "departFromDelivery";
    public static final String departFromSimpleStopKey = "departFromSimpleStop";
    public static final String arrivedAtSimpleStopKey = "arrivedAtSimpleStop";

    /**
     * Fields follow the same order as the constructor parameters and the Parcel layout; keeping
     * those three in step avoids swapped stages.
     */
    private LoadWorkflowStep commitOptions;
    private LoadWorkflowStep startWorkflow;
    private LoadWorkflowStep arrivedForPickup;
    private LoadWorkflowStep arrivedForPickupAndDelivery;
    private LoadWorkflowStep pickupOptions;
    private LoadWorkflowStep pickupAdditionalFreight;
    private LoadWorkflowStep departFromPickup;
    private LoadWorkflowStep departFromPickupAndDelivery;
    private LoadWorkflowStep arrivedForDelivery;
    private LoadWorkflowStep deliveryOptions;
    private LoadWorkflowStep departFromDelivery;
    private LoadWorkflowStep departFromSimpleStop;
    private LoadWorkflowStep arrivedAtSimpleStop;

    /**
     * Parameters arrive in field order, and all share one type, so two steps swapped by a caller
     * compile fine but land in the wrong stage.
     */
    public LoadWorkflowStepWrapper(LoadWorkflowStep commitOptions, LoadWorkflowStep startWorkflow,
                                   LoadWorkflowStep arrivedForPickup, LoadWorkflowStep arrivedForPickupAndDelivery,
                                   LoadWorkflowStep pickupOptions, LoadWorkflowStep pickupAdditionalFreight,
                                   LoadWorkflowStep departFromPickup, LoadWorkflowStep departFromPickupAndDelivery,
                                   LoadWorkflowStep arrivedForDelivery, LoadWorkflowStep deliveryOptions,
                                   LoadWorkflowStep departFromDelivery, LoadWorkflowStep departFromSimpleStop,
                                   LoadWorkflowStep arrivedAtSimpleStop) {
        this.commitOptions = commitOptions;
        this.startWorkflow = startWorkflow;
        this.arrivedForPickup = arrivedForPickup;
        this.arrivedForPickupAndDelivery = arrivedForPickupAndDelivery;
        this.pickupOptions = pickupOptions;
        this.pickupAdditionalFreight = pickupAdditionalFreight;
        this.departFromPickup = departFromPickup;
        this.departFromPickupAndDelivery = departFromPickupAndDelivery;
        this.arrivedForDelivery = arrivedForDelivery;
        this.deliveryOptions = deliveryOptions;
        this.departFromDelivery = departFromDelivery;
        this.departFromSimpleStop = departFromSimpleStop;
        this.arrivedAtSimpleStop = arrivedAtSimpleStop;
    }

    /**
     * Leaves every step null; the setters fill them in one by one.
     */
    public LoadWorkflowStepWrapper(){}

    /**
     * Reads thirteen nullable Parcelables in the order writeToParcel wrote them, using
     * LoadWorkflowStep's class loader so the Parcel can rebuild that class. Inserting a field
     * means adding it at the same position here and in writeToParcel; otherwise every later step
     * is read into the wrong field.
     */
    public LoadWorkflowStepWrapper(Parcel in) {
        commitOptions = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        startWorkflow = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        arrivedForPickup = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        arrivedForPickupAndDelivery = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        pickupOptions = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        pickupAdditionalFreight = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        departFromPickup = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        departFromPickupAndDelivery = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        arrivedForDelivery = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        deliveryOptions = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        departFromDelivery = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        departFromSimpleStop = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
        arrivedAtSimpleStop = in.readParcelable(LoadWorkflowStep.class.getClassLoader());
    }

    /**
     * Lets Android rebuild wrappers from a Parcel by delegating to the Parcel constructor.
     */
    public static Creator<LoadWorkflowStepWrapper> CREATOR = new Creator<LoadWorkflowStepWrapper>() {
        @Override
        public LoadWorkflowStepWrapper createFromParcel(Parcel in) {
            return new LoadWorkflowStepWrapper(in);
        }

        @Override
        public LoadWorkflowStepWrapper[] newArray(int size) {
            return new LoadWorkflowStepWrapper[size];
        }
    };

    /**
     * No file descriptors are carried, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each step as its class name followed by its own contents; a null step is written as a
     * null marker that readParcelable turns back into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested steps get flags 0 rather than the incoming flags, so they never see
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(commitOptions, 0);
        dest.writeParcelable(startWorkflow, 0);
        dest.writeParcelable(arrivedForPickup, 0);
        dest.writeParcelable(arrivedForPickupAndDelivery, 0);
        dest.writeParcelable(pickupOptions, 0);
        dest.writeParcelable(pickupAdditionalFreight, 0);
        dest.writeParcelable(departFromPickup, 0);
        dest.writeParcelable(departFromPickupAndDelivery, 0);
        dest.writeParcelable(arrivedForDelivery, 0);
        dest.writeParcelable(deliveryOptions, 0);
        dest.writeParcelable(departFromDelivery, 0);
        dest.writeParcelable(departFromSimpleStop, 0);
        dest.writeParcelable(arrivedAtSimpleStop, 0);
    }

    /**
     * Returns the stored step itself, not a copy, so edits to it change this wrapper's content.
     */
    public LoadWorkflowStep getCommitOptions() {
        return commitOptions;
    }

    public void setCommitOptions(LoadWorkflowStep commitOptions) {
        this.commitOptions = commitOptions;
    }

    /**
     * May be null after the no-argument constructor, or after unparceling a wrapper that was
     * written with no start step.
     */
    public LoadWorkflowStep getStartWorkflow() {
        return startWorkflow;
    }

    public void setStartWorkflow(LoadWorkflowStep startWorkflow) {
        this.startWorkflow = startWorkflow;
    }

    public LoadWorkflowStep getArrivedForPickup() {
        return arrivedForPickup;
    }

    public void setArrivedForPickup(LoadWorkflowStep arrivedForPickup) {
        this.arrivedForPickup = arrivedForPickup;
    }

    /**
     * The pickup-and-delivery stage sits beside the separate pickup and delivery stages; all three
     * are independent fields, and no code here picks between them.
     */
    public LoadWorkflowStep getArrivedForPickupAndDelivery() {
        return arrivedForPickupAndDelivery;
    }

    public void setArrivedForPickupAndDelivery(LoadWorkflowStep arrivedForPickupAndDelivery) {
        this.arrivedForPickupAndDelivery = arrivedForPickupAndDelivery;
    }

    public LoadWorkflowStep getPickupOptions() {
        return pickupOptions;
    }

    public void setPickupOptions(LoadWorkflowStep pickupOptions) {
        this.pickupOptions = pickupOptions;
    }

    public LoadWorkflowStep getPickupAdditionalFreight() {
        return pickupAdditionalFreight;
    }

    public void setPickupAdditionalFreight(LoadWorkflowStep pickupAdditionalFreight) {
        this.pickupAdditionalFreight = pickupAdditionalFreight;
    }

    public LoadWorkflowStep getDepartFromPickup() {
        return departFromPickup;
    }

    public void setDepartFromPickup(LoadWorkflowStep departFromPickup) {
        this.departFromPickup = departFromPickup;
    }

    public LoadWorkflowStep getDepartFromPickupAndDelivery() {
        return departFromPickupAndDelivery;
    }

    public void setDepartFromPickupAndDelivery(LoadWorkflowStep departFromPickupAndDelivery) {
        this.departFromPickupAndDelivery = departFromPickupAndDelivery;
    }

    public LoadWorkflowStep getArrivedForDelivery() {
        return arrivedForDelivery;
    }

    public void setArrivedForDelivery(LoadWorkflowStep arrivedForDelivery) {
        this.arrivedForDelivery = arrivedForDelivery;
    }

    public LoadWorkflowStep getDeliveryOptions() {
        return deliveryOptions;
    }

    public void setDeliveryOptions(LoadWorkflowStep deliveryOptions) {
        this.deliveryOptions = deliveryOptions;
    }

    public LoadWorkflowStep getDepartFromDelivery() {
        return departFromDelivery;
    }

    public void setDepartFromDelivery(LoadWorkflowStep departFromDelivery) {
        this.departFromDelivery = departFromDelivery;
    }

    /**
     * The simple-stop accessors are listed arrive-before-depart, unlike the fields and Parcel
     * order, which put departFromSimpleStop first; only the field order in the Parcel methods
     * matters for parceling.
     */
    public LoadWorkflowStep getArrivedAtSimpleStop() {
        return arrivedAtSimpleStop;
    }

    public void setArrivedAtSimpleStop(LoadWorkflowStep arrivedAtSimpleStop) {
        this.arrivedAtSimpleStop = arrivedAtSimpleStop;
    }

    public LoadWorkflowStep getDepartFromSimpleStop() {
        return departFromSimpleStop;
    }

    public void setDepartFromSimpleStop(LoadWorkflowStep departFromSimpleStop) {
        this.departFromSimpleStop = departFromSimpleStop;
    }
}
