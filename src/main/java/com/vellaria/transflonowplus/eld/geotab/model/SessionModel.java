/*
 * Carries a signed-in session. Database, user name and session id have no setters and are filled
 * from the credentials object by JSON mapping. Driver id, timestamp and path are set afterwards by
 * GetUserSessionOperation.
 */
package com.vellaria.transflonowplus.eld.geotab.model;

import java.util.Date;

public class SessionModel {

    private String database;
    private String userName;
    private String sessionId;
    private String driverId;
    private String path;
    /**
     * Creation time of the session, which isExpired compares against a 312-hour window.
     */
    private Date timestamp;

    public String getDatabase() {
        return this.database;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getDriverId() {
        return this.driverId;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public String getPath() {
        return this.path;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setTimestamp(Date calendar) {
        this.timestamp = calendar;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
