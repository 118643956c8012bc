/*
 * Adds a style class name and a nested style attribute object to the fields of MobileFeatureModel,
 * and parcels them after the parent's data. writeToParcel calls the parent's writer first, and the
 * private Parcel constructor calls super(in) before its own reads, so both sides stay in the same
 * order. CREATOR is the only path to that constructor.
 */
package com.vellaria.transflonowplus.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.features.MobileFeatureModel;

public class MenuItemConfigModel extends MobileFeatureModel {

    private String styleClass;
    private MenuItemStyleAttributeModel styleAttributes;

    public String getStyleClass() {
        return styleClass;
    }

    public MenuItemStyleAttributeModel getStyleAttributes() {
        return styleAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.styleClass);
        // A null styleAttributes is written with writeParcelable's null marker and reads back as
        // null.
        dest.writeParcelable(this.styleAttributes, 0);
    }

    private MenuItemConfigModel(Parcel in) {
        // Must come first so the reads below start where the parent's data ends.
        super(in);
        this.styleClass = in.readString();
        // The class loader lets the nested object be rebuilt through its own CREATOR.
        this.styleAttributes = in.readParcelable(MenuItemStyleAttributeModel.class.getClassLoader());
    }

    public static Parcelable.Creator<MenuItemConfigModel> CREATOR = new Parcelable.Creator<MenuItemConfigModel>() {
        @Override
        public MenuItemConfigModel createFromParcel(Parcel source) {
            return new MenuItemConfigModel(source);
        }

        @Override
        public MenuItemConfigModel[] newArray(int size) {
            return new MenuItemConfigModel[size];
        }
    };

    /**
     * Possible styleClass values. STYLE_TRANSFLO_ON_DEMAND and STYLE_FIND_TRUCK_STOP hold the same
     * strings as ICON_TOD and ICON_TRUCKSTOP in MenuItemStyleAttributeModel.
     */
    public static final String STYLE_TRANSFLO_ON_DEMAND = "TransfloOnDemand";
    public static final String STYLE_FIND_TRUCK_STOP ="FindTransfloExpress";
    public static final String STYLE_VIDEO_AND_TEXT = "VideoAndText";
    public static final String STYLE_ICON_AND_LABEL = "IconAndLabel";
}
