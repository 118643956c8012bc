/*
 * Turns a configured set of load workflow steps into four ordered step sequences, one per stop
 * type, and uses them to pick the next operation for a load or one of its stops. The
 * wrapper-taking constructor builds the sequences once. getNextLoadOperation then tries a
 * state-based load step before falling back to the next stop's sequence. There,
 * getNextStopOperation finds the stop's last recorded step and advances past it. Step objects are
 * shared with the wrapper and between sequences, and lookups write load, stop and leg ids onto
 * them.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStepItem;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStepWrapper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadWorkflowHelper implements Parcelable {

    /**
     * Ordered steps for a stop with pickups only; list position is the execution order
     * getNextStopOperation walks, and the dropoff-only, mixed and simple lists below follow the
     * same rule.
     */
    private List<LoadWorkflowStep> pickupOnlyStop = new ArrayList();
    private List<LoadWorkflowStep> dropoffOnlyStop = new ArrayList();
    private List<LoadWorkflowStep> pickupAndDropoffStop = new ArrayList();
    private List<LoadWorkflowStep> simpleStopOnly = new ArrayList();

    /**
     * Source of every step; the stop lists hold these same instances, so a setter called through
     * one list is visible through the wrapper and the other lists.
     */
    private LoadWorkflowStepWrapper workflow;

    /**
     * Leaves workflow null and all four lists empty, so stop lookups find no step.
     */
    public LoadWorkflowHelper() {
    }

    public LoadWorkflowHelper(LoadWorkflowStepWrapper workflow){
        this.workflow = workflow;
        // Needs workflow already assigned, since every step is read from it.
        InitInTransitWorkFlow(this.workflow);
    }

    /**
     * Reads in the exact order writeToParcel writes; the typed lists fill the empty lists created
     * by the field initializers.
     */
    public LoadWorkflowHelper(Parcel in) {
        this.workflow = in.readParcelable(LoadWorkflowStepWrapper.class.getClassLoader());
        in.readTypedList(pickupOnlyStop, LoadWorkflowStep.CREATOR);
        in.readTypedList(dropoffOnlyStop, LoadWorkflowStep.CREATOR);
        in.readTypedList(pickupAndDropoffStop, LoadWorkflowStep.CREATOR);
        in.readTypedList(simpleStopOnly, LoadWorkflowStep.CREATOR);
    }

    public static Parcelable.Creator<LoadWorkflowHelper> CREATOR = new Parcelable.Creator<LoadWorkflowHelper>() {
        public LoadWorkflowHelper createFromParcel(Parcel pc) {
            return new LoadWorkflowHelper(pc);
        }

        public LoadWorkflowHelper[] newArray(int size) {
            return new LoadWorkflowHelper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (wrapper, then pickup-only, dropoff-only, mixed, simple) must match the
        // Parcel constructor, or lists would be read into the wrong fields.
        dest.writeParcelable(this.workflow, 0);
        dest.writeTypedList(pickupOnlyStop);
        dest.writeTypedList(dropoffOnlyStop);
        dest.writeTypedList(pickupAndDropoffStop);
        dest.writeTypedList(simpleStopOnly);
    }

    /**
     * Builds each stop-type sequence by appending only present, non-hidden steps, tagging each
     * with its key and with whether it acts on the stop or on a leg. Arrival steps get all four
     * arrival keys as equivalents, and departure steps get all four departure keys. A stop whose
     * last recorded step used another stop type's arrival or departure name therefore still
     * matches this list's arrival or departure entry. The deliveryOptions, pickupOptions and
     * pickupAdditionalFreight objects each appear in two lists.
     */
    private void InitInTransitWorkFlow(LoadWorkflowStepWrapper workflow) {
        //construir steps para pickup stops
        pickupOnlyStop = new ArrayList<>();

        LoadWorkflowStep step;

        if (isEnabledWorkFlowStep(workflow.getArrivedForPickup())) {
            step = workflow.getArrivedForPickup();
            step.setWorkflowStepKey("arrivedForPickup");
            step.setStepType("stopWorkflowOperation");
            step.AddEquivalentStep("arrivedForDelivery");
            step.AddEquivalentStep("arrivedAtSimpleStop");
            step.AddEquivalentStep("arrivedForPickup");
            step.AddEquivalentStep("arrivedForPickupAndDelivery");
            pickupOnlyStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getPickupOptions())) {
            step = workflow.getPickupOptions();
            step.setWorkflowStepKey("pickupOptions");
            step.setStepType("legWorkflowOperation");
            pickupOnlyStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getPickupAdditionalFreight())) {
            step = workflow.getPickupAdditionalFreight();
            step.setWorkflowStepKey("pickupAdditionalFreight");
            step.setStepType("stopWorkflowOperation");
            pickupOnlyStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getDepartFromPickup())) {
            step = workflow.getDepartFromPickup();
            step.setWorkflowStepKey("departFromPickup");
            step.AddEquivalentStep("departFromDelivery");
            step.AddEquivalentStep("departFromPickupAndDelivery");
            step.AddEquivalentStep("departFromPickup");
            step.AddEquivalentStep("departFromSimpleStop");
            step.setStepType("stopWorkflowOperation");
            pickupOnlyStop.add(step);
        }

        //Construir steps para dropoff stops
        dropoffOnlyStop = new ArrayList<>();

        if (isEnabledWorkFlowStep(workflow.getArrivedForDelivery())) {
            step = workflow.getArrivedForDelivery();
            step.setWorkflowStepKey("arrivedForDelivery");
            step.AddEquivalentStep("arrivedForDelivery");
            step.AddEquivalentStep("arrivedAtSimpleStop");
            step.AddEquivalentStep("arrivedForPickup");
            step.AddEquivalentStep("arrivedForPickupAndDelivery");
            step.setStepType("stopWorkflowOperation");
            dropoffOnlyStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getDeliveryOptions())) {
            step = workflow.getDeliveryOptions();
            step.setWorkflowStepKey("deliveryOptions");
            step.setStepType("legWorkflowOperation");
            dropoffOnlyStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getDepartFromDelivery())) {
            step = workflow.getDepartFromDelivery();
            step.setWorkflowStepKey("departFromDelivery");
            step.AddEquivalentStep("departFromDelivery");
            step.AddEquivalentStep("departFromPickupAndDelivery");
            step.AddEquivalentStep("departFromPickup");
            step.AddEquivalentStep("departFromSimpleStop");
            step.setStepType("stopWorkflowOperation");
            dropoffOnlyStop.add(step);
        }

        //construir steps para pickup & dropoff stops
        pickupAndDropoffStop = new ArrayList<>();

        if (isEnabledWorkFlowStep(workflow.getArrivedForPickupAndDelivery())) {
            step = workflow.getArrivedForPickupAndDelivery();
            step.setWorkflowStepKey("arrivedForPickupAndDelivery");
            step.AddEquivalentStep("arrivedForDelivery");
            step.AddEquivalentStep("arrivedAtSimpleStop");
            step.AddEquivalentStep("arrivedForPickup");
            step.AddEquivalentStep("arrivedForPickupAndDelivery");
            step.setStepType("stopWorkflowOperation");
            pickupAndDropoffStop.add(step);
        }

        // For a mixed stop, deliveryOptions is placed before pickupOptions, so the next-step
        // search reaches delivery options first.
        if (isEnabledWorkFlowStep(workflow.getDeliveryOptions())) {
            step = workflow.getDeliveryOptions();
            step.setWorkflowStepKey("deliveryOptions");
            step.setStepType("legWorkflowOperation");
            pickupAndDropoffStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getPickupOptions())) {
            step = workflow.getPickupOptions();
            step.setWorkflowStepKey("pickupOptions");
            step.setStepType("legWorkflowOperation");
            pickupAndDropoffStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getPickupAdditionalFreight())) {
            step = workflow.getPickupAdditionalFreight();
            step.setWorkflowStepKey("pickupAdditionalFreight");
            step.setStepType("stopWorkflowOperation");
            pickupAndDropoffStop.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getDepartFromPickupAndDelivery())) {
            step = workflow.getDepartFromPickupAndDelivery();
            step.setWorkflowStepKey("departFromPickupAndDelivery");
            step.AddEquivalentStep("departFromDelivery");
            step.AddEquivalentStep("departFromPickupAndDelivery");
            step.AddEquivalentStep("departFromPickup");
            step.AddEquivalentStep("departFromSimpleStop");
            step.setStepType("stopWorkflowOperation");
            pickupAndDropoffStop.add(step);
        }

        //construir steps para simple stops
        simpleStopOnly = new ArrayList<>();

        if (isEnabledWorkFlowStep(workflow.getArrivedAtSimpleStop())) {
            step = workflow.getArrivedAtSimpleStop();
            step.setWorkflowStepKey("arrivedAtSimpleStop");
            step.AddEquivalentStep("arrivedForDelivery");
            step.AddEquivalentStep("arrivedAtSimpleStop");
            step.AddEquivalentStep("arrivedForPickup");
            step.AddEquivalentStep("arrivedForPickupAndDelivery");
            step.setStepType("stopWorkflowOperation");
            simpleStopOnly.add(step);
        }

        if (isEnabledWorkFlowStep(workflow.getDepartFromSimpleStop())) {
            step = workflow.getDepartFromSimpleStop();
            step.setWorkflowStepKey("departFromSimpleStop");
            step.AddEquivalentStep("departFromDelivery");
            step.AddEquivalentStep("departFromPickupAndDelivery");
            step.AddEquivalentStep("departFromPickup");
            step.AddEquivalentStep("departFromSimpleStop");
            step.setStepType("stopWorkflowOperation");
            simpleStopOnly.add(step);
        }
    }

    /**
     * Load-level steps come first: an Accepted or Available load gets startWorkflow or
     * commitOptions, and its stops are not consulted. Otherwise only an InTransit load with a next
     * stop gets a stop step, with that stop's id set on it. Any other case returns null.
     */
    public LoadWorkflowStep getNextLoadOperation(LoadFullModel load){
        LoadWorkflowStep operation = null;

        operation = getLoadInitialStep(load);

        if(operation == null  && load.getState().equals("InTransit") && load.getNextStop() != null){
            operation = getNextWorkflowStepForStop(load.getNextStop());
            if(operation != null)
                operation.setStopId(load.getNextStop().getId());
        }

        // The load id is written onto the shared step object and stays there until a later call
        // overwrites it.
        if (operation != null) {
            operation.setLoadId(load.getId());
            Log.i("OPERATION TYPE", operation.getWorkflowStepKey());
        }

        return operation;
    }

    /**
     * Maps the load state to its first load-level step; any other state, or a hidden step, gives
     * null. Example: state "Available" with commitOptions not hidden returns that step keyed
     * commitOptions.
     */
    public LoadWorkflowStep getLoadInitialStep(LoadFullModel load){
        LoadWorkflowStep operation = null;

        switch (load.getState()){
            case "Accepted": //La primera operación es start
                if(!workflow.getStartWorkflow().isHidden()) {
                    operation = workflow.getStartWorkflow();
                    operation.setWorkflowStepKey("startWorkflow");
                    operation.setStepType("loadWorkflowOperation");
                }
                break;

            case "Available": //La primera operación es commitOptions
                if(!workflow.getCommitOptions().isHidden()) {
                    operation = workflow.getCommitOptions();
                    operation.setWorkflowStepKey("commitOptions");
                    operation.setStepType("loadWorkflowOperation");
                }
                break;
        }
        return operation;
    }

    public LoadWorkflowStep getNextWorkflowStepForStop(StopModel stop){
        LoadWorkflowStep operation = null;

        if (stop.isCompleted())
            return null;

        // The case strings are those produced by getStopType; any other value leaves operation
        // null.
        switch (stop.getStopType()) {
            case "pickup_only" :
                operation = getNextStopOperation(stop, pickupOnlyStop);
                break;
            case "dropoff_only" :
                operation = getNextStopOperation(stop, dropoffOnlyStop);
                break;
            case "mixed_stop":
                operation = getNextStopOperation(stop, pickupAndDropoffStop);
                break;
            case "simple_stop":
                operation = getNextStopOperation(stop, simpleStopOnly);
                break;
        }

        return operation;
    }

    /**
     * Locates the stop's last recorded step in the sequence and returns the one after it. Example
     * with all four pickup-only steps enabled: last step "arrivedForDelivery" matches
     * arrivedForPickup's equivalents at index 0, so position 1 (pickupOptions) is tried. Last step
     * departFromPickup sits at index 3, giving position 4, which is past the end, so null. With no
     * last step, the first step is returned as is, without leg setup.
     */
    public LoadWorkflowStep getNextStopOperation(StopModel stop, List<LoadWorkflowStep> stopWorkflow){
        LoadWorkflowStep operation = null;
        int indexOfLastOperation = 0;

        if(!StringUtils.isEmpty(stop.getLastWorkflowStep())) {
            // When nothing matches, the index stays 0 and the search then advances to position 1.
            for (int i = 0; i < stopWorkflow.size(); i++) {
                if(isSameOrEquivalentOperation(stopWorkflow.get(i), stop.getLastWorkflowStep())){
                    indexOfLastOperation = i;
                    break;
                } else
                    indexOfLastOperation = 0; //si no encuentra la ultima operacion, reinicia en 0
            }
        }

        // An empty sequence yields null, which isStopCompleted reads as finished.
        if(stopWorkflow.size() == 0)
            operation = null;
        else if(!StringUtils.isEmpty(stop.getLastWorkflowStep()) && !checkRepetitiveStep(stop, stopWorkflow.get(indexOfLastOperation))) {
            indexOfLastOperation++; //siguiente operacion
            operation = initStepForOperations(stop, stopWorkflow, indexOfLastOperation);
        } else { //Sin paso previo, o el último paso es repetitivo: usar el paso en esa posición
            // A last step judged repeating is returned again at its own index instead of
            // advancing.
            operation = stopWorkflow.get(indexOfLastOperation);
        }

        return operation;
    }

    /**
     * Returns the step at position, or null past the end. A leg step is kept only if the stop has
     * a matching next leg: deliveryOptions needs a next drop-off leg and pickupOptions a next
     * pickup leg, and that leg's id is stored on the step. Otherwise it recurses to the next
     * position. Example: a pickup-only stop with no next pickup leg skips pickupOptions at
     * position 1 and returns pickupAdditionalFreight.
     */
    private LoadWorkflowStep initStepForOperations(StopModel stop, List<LoadWorkflowStep> stopWorkflow, int position) {
        LoadWorkflowStep operation;

        if(position >= stopWorkflow.size()) {
            operation = null;
        } else {
            operation = stopWorkflow.get(position);

            if (operation.getStepType().equals("legWorkflowOperation")) {

                if (stop.getNextLegForDropOff() != null && operation.getWorkflowStepKey().equals("deliveryOptions"))
                    operation.setLegId(stop.getNextLegForDropOff().getId());
                else if (stop.getNextLegForPickup() != null && operation.getWorkflowStepKey().equals("pickupOptions"))
                    operation.setLegId(stop.getNextLegForPickup().getId());
                else {
                    operation = initStepForOperations(stop, stopWorkflow, ++position);
                }
            }
        }

        return operation;
    }

    /**
     * Works on a clone of the pickup or delivery options template, so the shared template's leg id
     * is untouched. The pickup id list is checked first, so an id in both lists only yields
     * pickupOptions. Null comes back when the leg is in neither list, is already picked or
     * dropped, or the template is absent or hidden.
     */
    public LoadWorkflowStep getStepOperationsForLeg(StopModel stop, long legId){
        LoadWorkflowStep operation = null;
        LegModel legModel = stop.getlLegByLegId(legId);

        if (stop.getPickUpLegIds().contains(legId)) {
            if(!legModel.isPicked() && isEnabledWorkFlowStep(workflow.getPickupOptions())) {
                operation = workflow.getPickupOptions().clone();
                operation.setItems(workflow.getPickupOptions().getItems());
                operation.setLegId(legModel.getId());
                operation.setWorkflowStepKey("pickupOptions");
            }
        } else if (stop.getDropOffLegIds().contains(legId)){
            if(!legModel.isDropped() && isEnabledWorkFlowStep(workflow.getDeliveryOptions())) {
                operation = workflow.getDeliveryOptions().clone();
                operation.setItems(workflow.getDeliveryOptions().getItems());
                operation.setLegId(legModel.getId());
                operation.setWorkflowStepKey("deliveryOptions");
            }
        }

        return operation;
    }

    /**
     * A step counts as repeating only if it has more than one item and a repeat-flagged item lists
     * the stop's last message id; a single-item step never repeats. Example: items A (repeat, ids
     * [5, 7]) and B, last message id 7, gives true.
     */
    private boolean checkRepetitiveStep(StopModel stop, LoadWorkflowStep loadWorkflowStep) {
        boolean isRepeated = false;
        if(loadWorkflowStep != null && loadWorkflowStep.getItems().size() > 1) {
            for (LoadWorkflowStepItem item : loadWorkflowStep.getItems()) {
                if (item.isRepeat()) {
                    if (item.getStatusMessageIdList().contains(stop.getLastMessageId())) {
                        isRepeated = true;
                        break;
                    }
                }
            }
        }

        return isRepeated;
    }

    /**
     * First stop in the load's list order that is not completed; null for a null load or when
     * every stop is completed.
     */
    public static StopModel getNextStopForLoad(LoadFullModel load){
        if(load != null) {
            for (StopModel stop : load.getStops()) {
                if (!stop.isCompleted())
                    return stop;
            }
        }
        return null;
    }

    /**
     * Also true for unknown stop types, empty sequences, and stops whose last step is the final
     * one in their sequence.
     */
    public boolean isStopCompleted(StopModel stop) {
        return (getNextWorkflowStepForStop(stop) == null);
    }

    /**
     * Matching relies mainly on the step's equivalent-step list; InitInTransitWorkFlow gives
     * equivalents only to arrival and departure steps.
     */
    public boolean isSameOrEquivalentOperation(LoadWorkflowStep workflowStep, String laststatusMessageType){

        if(workflowStep.equals(laststatusMessageType) || (workflowStep.getEquivalentStep() != null && workflowStep.getEquivalentStep().contains(laststatusMessageType)))
            return true;
        else
            return false;
    }


    /**
     * Counts are only compared with zero. Example: (2, 0) gives pickup_only, (1, 3) gives
     * mixed_stop, and (0, 0) gives simple_stop.
     */
    public static String getStopType(int numberOfPickups, int numberOfDropoffs){
        String stopType;

        if(numberOfPickups > 0 && numberOfDropoffs > 0)
            stopType = "mixed_stop";
        else if(numberOfPickups > 0)
            stopType = "pickup_only";
        else if(numberOfDropoffs > 0)
            stopType = "dropoff_only";
        else
            stopType = "simple_stop";

        return stopType;
    }

    /**
     * A null or empty list gives false; the loop stops at the first leg operation.
     */
    public static Boolean isThereAnyLegOperation(List<LoadWorkflowStep> steps){
        if(steps != null) {
            for (LoadWorkflowStep step : steps) {
                if (step.getStepType().equals("legWorkflowOperation"))
                    return true;
            }
        }

        return false;
    }

    /**
     * InitInTransitWorkFlow and getStepOperationsForLeg filter steps through this;
     * getLoadInitialStep tests isHidden directly.
     */
    public static boolean isEnabledWorkFlowStep(LoadWorkflowStep step){
		return (step != null && !step.isHidden());
	}
}
