/*
 * Describes one package item by its description, freight class, type, quantity, weight and volume.
 * It has no setters and travels as a Parcel. The weight and volume are nested Parcelables, written
 * and read in the same fixed order as the other fields.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a package: what it is, its freight class, how many and how heavy and large.
 */
public class PackageItemModel implements Parcelable {

    public static Parcelable.Creator<PackageItemModel> CREATOR = new Parcelable.Creator<PackageItemModel>() {
        @Override
        public PackageItemModel createFromParcel(Parcel source) {
            return new PackageItemModel(source);
        }

        @Override
        public PackageItemModel[] newArray(int size) {
            return new PackageItemModel[size];
        }
    };
    private String description;
    private String freightClass;
    private String type;
    private int quantity;
    private ValueUnitModel weight;
    /**
     * Like weight, it is a nested ValueUnitModel and may be null after a parcel round trip.
     */
    private ValueUnitModel volume;

    public PackageItemModel() {
    }

    /**
     * Only the CREATOR reaches this private constructor.
     */
    private PackageItemModel(Parcel in) {
        this.description = in.readString();
        this.freightClass = in.readString();
        this.type = in.readString();
        this.quantity = in.readInt();
        // Weight is read before volume, exactly as writeToParcel writes them. Swapping the order
        // in only one of the two methods would silently exchange the two values.
        this.weight = in.readParcelable(ValueUnitModel.class.getClassLoader());
        this.volume = in.readParcelable(ValueUnitModel.class.getClassLoader());
    }

    public String getDescription() {
        return description;
    }

    public String getFreightClass() {
        return freightClass;
    }

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    public ValueUnitModel getWeight() {
        return weight;
    }

    public ValueUnitModel getVolume() {
        return volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings and the quantity come before the two nested values. The constructor
        // depends on this sequence.
        dest.writeString(this.description);
        dest.writeString(this.freightClass);
        dest.writeString(this.type);
        dest.writeInt(this.quantity);
        dest.writeParcelable(this.weight, 0);
        dest.writeParcelable(this.volume, 0);
    }
}
