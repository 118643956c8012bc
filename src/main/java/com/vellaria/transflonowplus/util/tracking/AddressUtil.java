package com.vellaria.transflonowplus.util.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.vellaria.transflonowplus.data.model.loads.DirectionModel;

import java.util.Locale;

/**
 * Builds the address texts of a direction (a stop, a load end or a truck stop).
 */
public class AddressUtil {

    private static final String NO_ADDRESS = "\u2014";

    private static final double METERS_IN_MILE = 1609.34;

    /**
     * The street lines on one line, e.g. "3825 Business Loop I 94, Suite 2". Empty for a null
     * direction.
     */
    public static String buildFullStreetAddress(DirectionModel direction) {
        if (direction == null) {
            return "";
        }
        return join(", ", direction.getRawLine1(), direction.getRawLine2(), direction.getRawLine3());
    }

    /**
     * The street lines, one per line.
     */
    public static String buildFullStreetAddressByRaws(DirectionModel direction) {
        return join("\n", direction.getRawLine1(), direction.getRawLine2(), direction.getRawLine3());
    }

    /**
     * City and state, e.g. "Mandan, ND".
     */
    public static String buildShortAddress(DirectionModel direction) {
        return direction.buildShortAddress();
    }

    /**
     * City, state and zip, e.g. "Mandan, ND 58554", or an em dash when the direction is null or
     * has none of them.
     */
    public static String buildShortAddressWithZip(DirectionModel direction) {
        if (direction == null) {
            return NO_ADDRESS;
        }
        String address = join(" ", buildShortAddress(direction), direction.getZip());
        return TextUtils.isEmpty(address) ? NO_ADDRESS : address;
    }

    public static void setShortAddress(TextView textView, DirectionModel direction) {
        textView.setText(buildShortAddress(direction));
    }

    /**
     * The whole address on one line, as the Geocoder looks it up.
     */
    public static String makeAddressForGeocoder(DirectionModel direction) {
        return join(", ", buildFullStreetAddress(direction), direction.getCity(),
                join(" ", direction.getState(), direction.getZip()));
    }

    /**
     * A distance in miles with one decimal, e.g. "2.5 mi".
     */
    public static String getFormattedDistance(float meters, Context context) {
        return String.format(Locale.US, "%.1f mi", meters / METERS_IN_MILE);
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
