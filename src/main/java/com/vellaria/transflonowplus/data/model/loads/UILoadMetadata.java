/*
 * Groups the string keys used for load metadata, such as stop count, high value and free-form load
 * entries, along with the status and call number keys.
 */
package com.vellaria.transflonowplus.data.model.loads;

public interface UILoadMetadata {

    String FREE_FORM_LOAD = "FreeFormLoad";
    String FREE_FORM_LOAD_SUMMARY = "FreeFormLoadSummary";
    String HIGH_VALUE = "HighValue";
    String FORM_FIXED_WIDTH = "FixedWidth";
    String NUMBER_OF_STOPS = "NumberOfStops";
    String SCAN_LOAD_NUMBER = "ScanLoadNumber";

    /**
     * Metadata Keys for CallNumber and Status
     */
    String LOAD_STATUS_KEY = "LoadStatus";
    String CALL_NUMBER_KEY = "CallNumber";
}
