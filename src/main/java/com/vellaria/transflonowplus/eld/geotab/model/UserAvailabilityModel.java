/*
 * Holds a driver's typed durations, the time they were captured, and the set of violation types,
 * and derives warnings from them. Each warning check subtracts the seconds elapsed since dateTime
 * before dividing by the caller's threshold, so results shift as the snapshot ages. Violations
 * come from GetDutyStatusAvailabilityOperation.
 */
package com.vellaria.transflonowplus.eld.geotab.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserAvailabilityModel {
    private List<DurationTypeModel> availabilities;
    private Date dateTime;
    private HashMap<String, Integer> mWarnings;
    private HashMap<String, Integer> mViolations;

    public UserAvailabilityModel() {
        availabilities = new ArrayList<>();
        // Defaults to construction time until setDateTime replaces it with the snapshot time.
        dateTime = Calendar.getInstance().getTime();
        mWarnings = new HashMap<>();
        mViolations = new HashMap<>();
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public List<DurationTypeModel> getAvailabilities() {
        return this.availabilities;
    }


    /**
     * Returns the first entry whose type matches, or -1 if none does. An unparsable duration also
     * yields -1, so the two cases look the same to callers.
     */
    public Integer getDurationInSecondFor(String type) {
        for (DurationTypeModel item : availabilities) {
            if (item.getType().equals(type)) {
                return item.getDurationInSeconds();
            }
        }
        return -1;
    }

    /**
     * Appends type plus remaining threshold-sized blocks for each entry at or below nextStatus.
     * Example: duration 3600, 600 s elapsed and threshold 10 give 3000 / 600 = 5, appended as
     * Driving5.
     */
    public String getWarningHash(int warningThreshold, int nextStatus) {
        Calendar now = Calendar.getInstance();
        long diffInSeconds = (now.getTimeInMillis() - dateTime.getTime()) / 1000;
        StringBuilder builder = new StringBuilder();
        for (DurationTypeModel item : availabilities) {
            int duration = item.getDurationInSeconds();
            // Negative (unparsed) durations are skipped. A zero duration counts as block 0.
            if (duration >= 0) {
                int durationInMinutes = 0;
                if (duration > 0) {
                    durationInMinutes = (int) (duration - diffInSeconds) / (warningThreshold * 60);
                }
                if (durationInMinutes <= nextStatus) {
                    builder.append(item.getType()).append(durationInMinutes);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Clears and refills the same map on every call, so a map returned earlier changes too. Each
     * value is the full duration in whole minutes, not reduced by elapsed time. Durations of 60
     * seconds or less map to 0.
     */
    public HashMap<String, Integer> getWarningsFor(int warningThreshold, int nextStatus) {
        Calendar now = Calendar.getInstance();
        long diffInSeconds = (now.getTimeInMillis() - dateTime.getTime()) / 1000;
        mWarnings.clear();
        for (DurationTypeModel item : availabilities) {
            int duration = item.getDurationInSeconds();
            if (duration >= 0) {
                int durationInMinutes = 0;
                if (duration > 0) {
                    durationInMinutes = (int) (duration - diffInSeconds) / (warningThreshold * 60);
                }
                int timeLeft = 0;
                if (duration > 60) {
                    timeLeft = item.getDurationInSeconds() / 60;
                }
                if (durationInMinutes <= nextStatus && isValidWarning(item)) {
                    mWarnings.put(item.getType(), timeLeft);
                }
            }
        }

        return mWarnings;
    }

    public HashMap<String, Integer> getViolations() {
        return mViolations;
    }

    /**
     * A zero-length entry counts as a warning only when its type is listed as a violation.
     */
    private boolean isValidWarning(DurationTypeModel item) {
        if (item == null) {
            return false;
        }
        if (mViolations.containsKey(item.getType())) {
            return true;
        }

        return item.getDurationInSeconds() != 0;
    }
}
