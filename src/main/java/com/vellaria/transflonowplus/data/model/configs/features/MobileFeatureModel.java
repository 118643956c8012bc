/*
 * Pairs a feature class string with an optional MobileFeatureAttributeModel and moves the pair
 * through a Parcel. The String constants list feature class names; nothing in this class compares
 * against them itself, so callers match getFeatureClass results against them. The only constructor
 * reads from a Parcel and is protected, as are the two fields, so subclasses can extend the model
 * and reuse the same parcel layout.
 */
package com.vellaria.transflonowplus.data.model.configs.features;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileFeatureModel implements Parcelable {

    /**
     * Fixed names of feature classes, provided for comparison with the value returned by
     * getFeatureClass.
     */
    public static final String FUNCTION_MESSAGE_FORM = "MessageForm";
    public static final String FUNCTION_MENU = "Menu";
    public static final String FUNCTION_LINK = "Link";
    public static final String FUNCTION_APP_LINK = "AppLink";
    public static final String FUNCTION_SETTINGS = "Settings";
    public static final String FUNCTION_NOTIFICATIONS = "Notifications";
    public static final String FUNCTION_CHAT = "Chat";
    public static final String FUNCTION_VIDEO = "Video";
    public static final String FUNCTION_YT_VIDEO = "YouTubeVideo";
    public static final String FUNCTION_SCAN = "Scan";
    public static final String FUNCTION_PHOTO_SCAN = "PhotoScan";
    public static final String FUNCTION_LOADS_SCAN = "LoadsScan";
    public static final String FUNCTION_LOADS = "Loads";
    public static final String FUNCTION_TOD = "TransfloOnDemand";
    public static final String FUNCTION_TRUCKSTOP = "FindTransfloExpress";
    public static final String FUNCTION_FUEL_NETWORK = "FuelNetwork";
    public static final String FUNCTION_WEATHER = "Weather";
    public static final String FUNCTION_ACCIDENT = "Accidents";
    public static final String FUNCTION_SETTLEMENT = "Settlements";
    public static final String FUNCTION_OS_AND_D = "Claims";
    public static final String FUNCTION_TRANSFLO_ELD = "TransfloEld";

    protected String functionClass;
    protected MobileFeatureAttributeModel functionAttributes;

    /**
     * Reads functionClass first and then the attributes; writeToParcel writes them in this same
     * order.
     */
    protected MobileFeatureModel(Parcel in) {
        this.functionClass = in.readString();
        this.functionAttributes = in.readParcelable(MobileFeatureAttributeModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(functionClass);
        // Unlike the nested writes elsewhere, the caller's flags are passed through to the
        // attributes; a null attributes object is written and read back as null.
        dest.writeParcelable(this.functionAttributes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MobileFeatureModel> CREATOR = new Parcelable.Creator<MobileFeatureModel>() {
        @Override
        public MobileFeatureModel createFromParcel(Parcel in) {
            return new MobileFeatureModel(in);
        }
        @Override
        public MobileFeatureModel[] newArray(int size) {
            return new MobileFeatureModel[size];
        }
    };

    /**
     * Exposes the functionClass field under a feature-named getter; the value is whatever string
     * was read from the Parcel.
     */
    public String getFeatureClass() {
        return functionClass;
    }

    public MobileFeatureAttributeModel getFeatureAttributes() {
        return functionAttributes;
    }
}
