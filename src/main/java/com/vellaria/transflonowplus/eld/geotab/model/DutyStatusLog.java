/*
 * Builds the duty-status record passed to sendDriverDutyLog. The device and driver references are
 * each stored as a one-entry map under the key id.
 */
package com.vellaria.transflonowplus.eld.geotab.model;

import java.util.HashMap;
import java.util.Map;

public class DutyStatusLog {
    private String status;
    private String dateTime;
    private Map<String, String> device;
    private Map<String, String> driver;

    public DutyStatusLog() {
        this.device = new HashMap<>();
        this.driver = new HashMap<>();
    }

    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public DutyStatusLog setStatus(String status) {
        this.status = status;
        return this;
    }

    public void setDateTime(String jsonDate) {
        this.dateTime = jsonDate;
    }

    public void setDevice(String deviceId) {
        device.put("id", deviceId);
    }

    public void setDriver(String driverId) {
        driver.put("id", driverId);
    }

}
