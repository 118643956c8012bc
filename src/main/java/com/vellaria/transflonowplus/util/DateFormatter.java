package com.vellaria.transflonowplus.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * date and time format helper class
 */
public class DateFormatter {

    /**
     * Z is an RFC 822 offset, so the text looks like "04-05-2017 13:30:00 -0500". Each call builds
     * its own instance with the default locale.
     */
    private static final String FULL_DATE_PATTERN = "MM-dd-yyyy HH:mm:ss Z";
    /**
     * hh is the hour within AM/PM, 1 to 12. 12:15 PM renders as "12:15 PM", e.g. "Apr, 05 – 12:15
     * PM".
     */
    private static final String UPDATED_DATE_PATTERN = "MMM, dd – hh:mm a";
    private static final String UPLOAD_DATE_PATTERN = "MM/dd/yyyy HH:mm:ss Z";

    /**
     * These instances are shared by every caller. Their locale is read once, when the class loads.
     */
    public static final SimpleDateFormat DELIVERIES_INPUT_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    public static final SimpleDateFormat DELIVERIES_OUTPUT_DATE_FORMAT = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
    public static final SimpleDateFormat SHORT_DELIVERIES_OUTPUT_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    /**
     * This string has a comma after the year. The format on the next line does not: "04/05/2017,
     * 01:30 PM" versus "04/05/2017 01:30 PM".
     */
    public static final String NOTIFICATIONS_FULL_DATE_PATTERN = "MM/dd/yyyy, hh:mm a";
    public static final SimpleDateFormat NOTIFICATIONS_FULL_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
    public static final SimpleDateFormat FIELD_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static String formatUploadDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(UPLOAD_DATE_PATTERN);
        return simpleDateFormat.format(date);
    }

    public static DateFormat getUpdatedDateFormat() {
        return new SimpleDateFormat(UPDATED_DATE_PATTERN);
    }

    public static String fromDateToFullTimestamp(Date date) {
        return new SimpleDateFormat(FULL_DATE_PATTERN).format(date);
    }

    /**
     * Returns null when the text does not match FULL_DATE_PATTERN.
     */
    public static Date fromFullTimestampToDate(String date) {
        Date result = null;
        try {
            result = new SimpleDateFormat(FULL_DATE_PATTERN).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "04-05-2017 13:30:00 -0500" becomes "04/05/2017, hh:mm a" in the device time zone, so the
     * clock time shifts by the zone difference. Returns null on a mismatch.
     */
    public static String fromFullTimestampToFullDate(String date) {
        String result = null;
        try {
            Date tmp = new SimpleDateFormat(FULL_DATE_PATTERN, Locale.getDefault()).parse(date);
            result = new SimpleDateFormat(NOTIFICATIONS_FULL_DATE_PATTERN, Locale.getDefault()).format(tmp);
        } catch (ParseException e) {
            // don't do anything, just return NULL
        }
        return result;
    }

    /**
     * @param time time to parse
     * @return date, associated with time
     */
    public static Date fromTimeValueToDate(String time) {
        Date result = null;
        try {
            // Only hour and minute are parsed. The date part defaults to 1 January 1970 in the
            // default time zone.
            result = FIELD_TIME_FORMAT.parse(time);
        } catch (ParseException e) {
            //don't do anything, just return null
        }
        return result;
    }

    /**
     * @param date to convert
     * @return date, converted to string format HH:mm
     */
    public static String fromDateToTime(Date date) {
        return FIELD_TIME_FORMAT.format(date);
    }

    /**
     * @param timeStamp to parse
     * @return date, associated with timeStamp
     */
    public static Date fromShortTimestampToDate(String timeStamp) {
        Date result = null;
        try {
            // Expects the long form, e.g. "April 05, 2017". Returns null when the text does not
            // parse.
            result = DELIVERIES_OUTPUT_DATE_FORMAT.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param timeStamp to format
     * @return simple date format
     */
    public static String formatDeliveryDate(String timeStamp) {
        // Null or empty input gives "". Unparseable input also leaves "".
        String result = "";
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        try {
            Date tmp = DELIVERIES_INPUT_DATE_FORMAT.parse(timeStamp);
            result = DELIVERIES_OUTPUT_DATE_FORMAT.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param date to format
     * @return simple date format
     */
    public static String formatDeliveryDate(Date date) {
        return DELIVERIES_OUTPUT_DATE_FORMAT.format(date);
    }

    /**
     * @param timeStamp - time stamp to format
     * @return short format (MM/dd/yyyy)
     */
    public static String formatShortLoadDate(String timeStamp) {
        String result = "";
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        try {
            Date tmp = DELIVERIES_INPUT_DATE_FORMAT.parse(timeStamp);
            result = SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses deliveries server timestamp to milliseconds
     *
     * @param timeStamp to parse
     * @return timestamp in milliseconds
     */
    public static long getTimeStampFromShortDateString(String timeStamp) {
        // Gives 0 for empty or unparseable input. A parsed date means local midnight of that day.
        long result = 0;
        if (TextUtils.isEmpty(timeStamp)) {
            return result;
        }
        try {
            Date tmp = DELIVERIES_INPUT_DATE_FORMAT.parse(timeStamp);
            result = tmp.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * converts server date in format MM/dd/yyyy HH:mm:ss Z to short format MM/dd/yyyy
     *
     * @param shortTimeStamp - time stamp from server
     * @return formatted time format
     */
    public static String formatShortDate(String shortTimeStamp) {
        String result = "";
        if (TextUtils.isEmpty(shortTimeStamp)) {
            return result;
        }
        try {
            // "04/05/2017 13:30:00 -0500" becomes "04/05/2017", with the day taken in the device
            // time zone.
            Date tmp = new SimpleDateFormat(UPLOAD_DATE_PATTERN).parse(shortTimeStamp);
            result = SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * returns the server time unchanged
     *
     * @param shortTimeStamp - time stamp from server
     * @return the same time stamp
     */
    public static String formatShortLoadTime(String shortTimeStamp) {
        return shortTimeStamp;
    }

    /**
     * converts server date to milliseconds
     *
     * @param serverDateString - time stamp from server
     * @return milliseconds from server date, or current time if it can't be parsed
     */
    public static long getTimeInMillisFromServer(String serverDateString) {

        long milliseconds;
        try {
            SimpleDateFormat f = new SimpleDateFormat(FULL_DATE_PATTERN);
            Date d = f.parse(serverDateString);
            milliseconds = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Falling back to the current time means a bad server value reads as "now" rather than
            // failing.
            milliseconds = Calendar.getInstance().getTimeInMillis();
        }
        return milliseconds;
    }

    /**
     * convert timestamp in millis to notifications short string date format
     *
     * @param timestampMillis to format
     * @return formatted short string date (MM/dd/yyyy)
     */
    public static String formatMillisToNotificationShortDate(long timestampMillis) {
        Date date = new Date(timestampMillis);
        // The input and short output formats share the pattern MM/dd/yyyy, so either one yields
        // "04/05/2017".
        return DELIVERIES_INPUT_DATE_FORMAT.format(date);
    }

    /**
     * convert timestamp in millis to notifications full string date format
     *
     * @param timestampMillis to format
     * @return formatted full string date (MM/dd/yyyy hh:mm a)
     */
    public static String formatMillisToNotificationFullDate(long timestampMillis) {
        Date date = new Date(timestampMillis);
        return NOTIFICATIONS_FULL_DATE_FORMAT.format(date);
    }

    /**
     * converts string date in format: April 05, 2017 to date in format 04/05/2017
     * @param badDate date in format: April 05, 2017
     * @return date in format 04/05/2017
     */
    public static String fromDeliveryStringToDeliveryTimestmp(String badDate) {
        String result = "";
        if (TextUtils.isEmpty(badDate)) {
            return result;
        }
        try {
            // Month names are matched in the default locale. "April" parses only where that locale
            // uses English month names.
            Date tmp = DELIVERIES_OUTPUT_DATE_FORMAT.parse(badDate);
            result = SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * converts date in format: 04/05/2017 to date in format April 05, 2017
     * @param date - date in format: 04/05/2017
     * @return date in format: April 05, 2017
     */
    public static String fromDeliveryStringToDeliveryTimestmpInvert(String date) {
        String result = "";
        if (TextUtils.isEmpty(date)) {
            return result;
        }
        try {
            Date tmp = SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.parse(date);
            result = DELIVERIES_OUTPUT_DATE_FORMAT.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
