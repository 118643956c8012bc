package com.vellaria.transflonowplus.processor.integration.model.in;

/**
 * Hours of service answer of the customer integration: {"lock":bool}.
 */
public class HoursOfServiceModel {

    private boolean lock;

    public boolean isLock() {
        return lock;
    }
}
