/*
 * Holds a package's item list together with its weight and volume, and carries them across Android
 * parcels. writeToParcel writes items, then weight, then volume, and the private Parcel
 * constructor reads them back in that same order.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PackageModel implements Parcelable {

    /**
     * Initialized so readTypedList has a list to fill and a new instance returns an empty list
     * rather than null, unless setPackageItems replaces it.
     */
    private List<PackageItemModel> packageItems = new ArrayList();
    private ValueUnitModel weight;
    private ValueUnitModel volume;

    public PackageModel() {
    }

    /**
     * Reached only through CREATOR when Android unparcels an instance.
     */
    private PackageModel(Parcel in) {
        in.readTypedList(packageItems, PackageItemModel.CREATOR);
        this.weight = in.readParcelable(ValueUnitModel.class.getClassLoader());
        this.volume = in.readParcelable(ValueUnitModel.class.getClassLoader());
    }

    public static Parcelable.Creator<PackageModel> CREATOR = new Parcelable.Creator<PackageModel>() {
        public PackageModel createFromParcel(Parcel pc) {
            return new PackageModel(pc);
        }

        public PackageModel[] newArray(int size) {
            return new PackageModel[size];
        }
    };

    public List<PackageItemModel> getPackageItems() {
        return packageItems;
    }

    public void setPackageItems(List<PackageItemModel> packageItems) {
        this.packageItems = packageItems;
    }

    public ValueUnitModel getWeight() {
        return weight;
    }

    public void setWeight(ValueUnitModel weight) {
        this.weight = weight;
    }

    public ValueUnitModel getVolume() {
        return volume;
    }

    public void setVolume(ValueUnitModel volume) {
        this.volume = volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the constructor's read order, or weight and volume would swap or
        // misread.
        dest.writeTypedList(packageItems);
        dest.writeParcelable(weight, 0);
        dest.writeParcelable(volume, 0);
    }
}
