/*
 * Holds one typed duration entry (Duty, Driving, Cycle or Rest) and converts its duration text
 * into whole seconds. The text is parsed as days.hh:mm:ss the first time getDurationInSeconds is
 * called. The result is kept in a field that starts at -1.
 */
package com.vellaria.transflonowplus.eld.geotab.model;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationTypeModel {

    /**
     * Restricts type to the four constants below. With source retention, this is only a
     * compile-time check and imposes nothing at run time.
     */
    @StringDef({DUTY, DRIVING, CYCLE, REST})
    @Retention(RetentionPolicy.SOURCE)
    @interface TypeString {
    }

    static final String DUTY = "Duty";
    static final String DRIVING = "Driving";
    static final String CYCLE = "Cycle";
    static final String REST = "Rest";
    /**
     * The pattern reads optional days with a trailing dot, then two-digit hours, minutes and
     * seconds, then an optional fraction. Groups 1 to 3 keep their separator character, which
     * calculateDuration strips before parsing.
     */
    private static final Pattern PATTERN = Pattern.compile("([0-9]+\\.)?([0-9]{2}:)([0-9]{2}:)([0-9]{2})(\\.[0-9]+)?");
    private String duration;
    @TypeString
    private String type;
    private int durationInSeconds;

    public DurationTypeModel() {
        this.durationInSeconds = -1;
    }

    public DurationTypeModel(String duration, String type) {
        this.duration = duration;
        this.type = type;
        this.durationInSeconds = -1;
    }

    public String getDuration() {
        return duration;
    }

    @TypeString
    public String getType() {
        return type;
    }

    /**
     * A negative cached value means not yet computed, so text that never matches is parsed again
     * on every call.
     */
    public int getDurationInSeconds() {
        if (this.durationInSeconds >= 0) {
            return this.durationInSeconds;
        } else {
            this.durationInSeconds = calculateDuration();
            return this.durationInSeconds;
        }
    }

    /**
     * Example: "1.02:30:15.5" gives 86400 + 7200 + 1800 + 15 = 95415, and the fraction is ignored.
     * find matches anywhere in the text. The method returns -1 only when no match exists.
     */
    private int calculateDuration() {
        Matcher matcher = PATTERN.matcher(duration);
        int total = -1;
        if (matcher.find()) {
            total = 0;
            String days = matcher.group(1);
            if (!TextUtils.isEmpty(days)) {
                total += Integer.parseInt(days.substring(0, days.length() - 1)) * 24 * 60 * 60;
            }
            String hours = matcher.group(2);
            if (!TextUtils.isEmpty(hours)) {
                total += Integer.parseInt(hours.substring(0, hours.length() - 1)) * 60 * 60;
            }

            String minutes = matcher.group(3);
            if (!TextUtils.isEmpty(minutes)) {
                total += Integer.parseInt(minutes.substring(0, minutes.length() - 1)) * 60;
            }

            // The seconds group has no trailing separator
            String seconds = matcher.group(4);
            if (!TextUtils.isEmpty(seconds)) {
                total += Integer.parseInt(seconds);
            }
        }

        return total;
    }
}
