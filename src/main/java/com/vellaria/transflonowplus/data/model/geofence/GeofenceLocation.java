package com.vellaria.transflonowplus.data.model.geofence;

import android.text.TextUtils;

import java.util.regex.Matcher;

/**
 * A place around which a geofence is drawn, tied to an event through its event id. It has plain
 * fields and no Parcelable support.
 */
public class GeofenceLocation {

    private static final String LOCATION_NAME_TAG = "<name>";
    private static final String LOCATION_ADDRESS_TAG = "<address>";
    private static final String LOCATION_INTERSECTION_TAG = "<intersection>";

    private int id;
    private String name;
    private String addr;
    private String intr;
    private int eId;
    private double lat;
    private double lon;
    private int rad;
    private boolean parentArea;


    /**
     * Returns the id that has been assigned to this Place.
     * @return The Place id.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the name of this Place if available, null otherwise.
     * @return The name of this Place.
     */
    public String getName() {
        return name;
    }

    /**
     * The place's address.
     * @return The Place address.
     */
    public String getAddress() {
        return addr;
    }

    /**
     * The place's intersection.
     * @return The Place intersection.
     */
    public String getIntersection() {
        return intr;
    }

    /**
     * Specifies the ID of the Event that this Place is associated with.
     * @return the ID of type int
     */
    public int getEventId() {
        return eId;
    }

    /**
     * Returns the latitude.
     * @return The Place's geographic latitude.
     */
    public double getLatitude() {
        return lat;
    }

    /**
     * Returns the longitude.
     * @return The Place's geographic longitude.
     */
    public double getLongitude() {
        return lon;
    }

    /**
     * Returns the interval radius.
     * @return The Place's interval radius.
     */
    public int getRadius() {
        return rad;
    }

    /**
     * Returns whether it is a parent area or not.
     * @return true if a parent area.
     */
    public boolean isParentArea() {
        return parentArea;
    }

    /**
     * Sets the Place ID.
     * @param val Value to set.
     */
    public void setId( int val ) {
        id = val;
    }

    /**
     * Sets this Place's name.
     * @param val Value to set.
     */
    public void setName( String val ) {
        name = val;
    }

    /**
     * sets this Place's address.
     * @param val Value to set.
     */
    public void setAddress( String val ) {
        addr = val;
    }

    /**
     * sets this Place's intersection.
     * @param val Value to set.
     */
    public void setIntersection( String val ) {
        intr = val;
    }

    /**
     * sets the ID of the Event that this Place is associated with.
     * @param val Value to set.
     */
    public void setEventId( int val ) {
        eId = val;
    }

    /**
     * Sets this Place's geographic latitude.
     * @param val The Place latitude.
     */
    public void setLatitude( double val ) {
        lat = val;
    }

    /**
     * Sets this Place's geographic longitude.
     * @param val The Place longitude.
     */
    public void setLongitude( double val ) {
        lon = val;
    }

    /**
     * Sets this Place's interval radius.
     * @param val The Place interval radius.
     */
    public void setRadius( int val ) {
        rad = val;
    }

    /**
     * Sets whether this Place is a parent area.
     * @param val true if it is a parent area.
     */
    public void setParentArea(boolean val) {
        parentArea = val;
    }

    /**
     * Replace the <name> tag with the location name; <address> with the address; and <intersection> with the location intersection.
     * @param source The source string, which contains the tags.
     * @return The new string, with the tags replaced by the location data.
     */
    public String buildText(String source) {
        // A null or empty source is returned as it came in.
        if (!TextUtils.isEmpty(source)) {
            // The (?i) prefix makes each tag match regardless of case, so "Hi <NAME>" with name
            // "Depot" gives "Hi Depot". The angle brackets are not regex metacharacters, so each
            // tag matches literally. The replacements run in this order, so tag text inside an
            // inserted name is replaced again by the later steps.
            source = source.replaceAll("(?i)" + LOCATION_NAME_TAG, Matcher.quoteReplacement(name == null ? "" : name));
            source = source.replaceAll("(?i)" + LOCATION_ADDRESS_TAG, Matcher.quoteReplacement(addr == null ? "" : addr));
            source = source.replaceAll("(?i)" + LOCATION_INTERSECTION_TAG, Matcher.quoteReplacement(intr == null ? "" : intr));
        }
        return source;
    }

}
