/*
 * Groups the configuration for five fixed load categories (available, accepted, in transit,
 * delivered, declined) and parcels each one as a nested LoadCategory. getEnabledCategoryIdList
 * turns the non-null, visible categories into their string ids. getLoadCategoryByCategoryId maps
 * an id back to its category, so the two work as a pair keyed by the CATEGORY_ID constants. The
 * Parcel constructor reads the five categories in the same order that writeToParcel writes them.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LoadCategories implements Parcelable {
    public static final String CATEGORY_ID_AVAILABLE = "available";
    public static final String CATEGORY_ID_ACCEPTED = "accepted";
    public static final String CATEGORY_ID_IN_TRANSIT = "intransit";
    public static final String CATEGORY_ID_DELIVERED = "delivered";
    public static final String CATEGORY_ID_DECLINED = "declined";
    /**
     * CATEGORY_ID_ALL has no matching field, so getEnabledCategoryIdList never returns it and
     * getLoadCategoryByCategoryId returns null for it.
     */
    public static final String CATEGORY_ID_ALL = "all";

    private LoadCategory available;
    private LoadCategory accepted;
    private LoadCategory inTransit;
    private LoadCategory delivered;
    private LoadCategory declined;

    /**
     * The fourth argument is named completed but is stored as delivered.
     */
    public LoadCategories(LoadCategory available, LoadCategory accepted, LoadCategory inTransit, LoadCategory completed, LoadCategory declined) {
        this.available = available;
        this.accepted = accepted;
        this.inTransit = inTransit;
        this.delivered = completed;
        this.declined = declined;
    }
    public LoadCategories(){}

    /**
     * This constructor is public, unlike in the menu models, so callers can build an instance
     * straight from a Parcel as well as through CREATOR.
     */
    public LoadCategories(Parcel in) {
        available = in.readParcelable(LoadCategory.class.getClassLoader());
        accepted = in.readParcelable(LoadCategory.class.getClassLoader());
        inTransit = in.readParcelable(LoadCategory.class.getClassLoader());
        delivered = in.readParcelable(LoadCategory.class.getClassLoader());
        declined = in.readParcelable(LoadCategory.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null category is written with the null marker and reads back as null, so absent
        // categories survive the round trip.
        dest.writeParcelable(this.available, 0);
        dest.writeParcelable(this.accepted, 0);
        dest.writeParcelable(this.inTransit, 0);
        dest.writeParcelable(this.delivered, 0);
        dest.writeParcelable(this.declined, 0);
    }

    public static Parcelable.Creator<LoadCategories> CREATOR = new Parcelable.Creator<LoadCategories>() {
        @Override
        public LoadCategories createFromParcel(Parcel source) {
            return new LoadCategories(source);
        }

        @Override
        public LoadCategories[] newArray(int size) {
            return new LoadCategories[size];
        }
    };

    public LoadCategory getAvailable() {
        return available;
    }

    public void setAvailable(LoadCategory available) {
        this.available = available;
    }

    public LoadCategory getAccepted() {
        return accepted;
    }

    public void setAccepted(LoadCategory accepted) {
        this.accepted = accepted;
    }

    public LoadCategory getInTransit() {
        return inTransit;
    }

    public void setInTransit(LoadCategory inTransit) {
        this.inTransit = inTransit;
    }

    public LoadCategory getDelivered() {
        return delivered;
    }

    public void setDelivered(LoadCategory delivered) {
        this.delivered = delivered;
    }

    public LoadCategory getDeclined() {
        return declined;
    }

    public void setDeclined(LoadCategory declined) {
        this.declined = declined;
    }

    /**
     * Builds ids in a fixed order (available, accepted, in transit, delivered, declined) and skips
     * any category that is null or hidden. For example, if accepted is hidden and declined is
     * null, the result is available, intransit and delivered. When all five are null or hidden,
     * the result is an empty list, not null.
     */
    public List<String> getEnabledCategoryIdList() {
        List<String> result = new ArrayList<>();

        if (available != null && !available.isHidden()) {
            result.add(CATEGORY_ID_AVAILABLE);
        }

        if (accepted != null && !accepted.isHidden()) {
            result.add(CATEGORY_ID_ACCEPTED);
        }

        if (inTransit != null && !inTransit.isHidden()) {
            result.add(CATEGORY_ID_IN_TRANSIT);
        }

        if (delivered != null && !delivered.isHidden()) {
            result.add(CATEGORY_ID_DELIVERED);
        }

        if (declined != null && !declined.isHidden()) {
            result.add(CATEGORY_ID_DECLINED);
        }

        return result;
    }

    /**
     * Returns the field matching the id, or null for any other string, including "all". The
     * category itself may also be null. A null categoryId makes the string switch throw
     * NullPointerException.
     */
    public LoadCategory getLoadCategoryByCategoryId(String categoryId){
        LoadCategory category = null;
        switch (categoryId){
            case CATEGORY_ID_AVAILABLE:
                category = available;
                break;
            case CATEGORY_ID_ACCEPTED:
                category = accepted;
                break;
            case CATEGORY_ID_IN_TRANSIT:
                category = inTransit;
                break;
            case CATEGORY_ID_DELIVERED:
                category = delivered;
                break;
            case CATEGORY_ID_DECLINED:
                category = declined;
                break;
        }
        return category;
    }
}
