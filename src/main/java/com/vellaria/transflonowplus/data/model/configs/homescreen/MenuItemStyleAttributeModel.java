/*
 * Describes how one menu item looks: flags for header, badge, counter and tint suppression, plus a
 * template id, an icon template, text, a thumbnail URL and an icon URL. The class has no setters,
 * and only the Parcel constructor assigns these fields. A parcel round trip writes the four flags
 * as bytes and then the five strings, and reads them back in exactly that order. The constants
 * give the names used for the icon template.
 */
package com.vellaria.transflonowplus.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuItemStyleAttributeModel implements Parcelable {

    // template names
    public static final String ICON_MENU = "Menu";
    /**
     * Some values contain spaces or an ampersand, so code that compares against them must use the
     * exact string, not a trimmed or encoded form.
     */
    public static final String ICON_YT_VIDEO = "YouTubeVideo";
    public static final String ICON_ACCIDENT = "Accidents";
    public static final String ICON_EXPIRATIONS = "Expirations";
    public static final String ICON_OS_AND_D = "OS&D";
    public static final String ICON_LOADS = "Loads";
    public static final String ICON_NOTIFICATIONS = "Notifications";
    public static final String ICON_PAYROLL = "Payroll";
    public static final String ICON_DRIVER_REFERRAL = "Driver Referral";
    public static final String ICON_SETTLEMENT = "Settlements";
    public static final String ICON_LINK = "Link";
    public static final String ICON_FUELNETWORK = "FuelNetwork";
    public static final String ICON_VIDEO = "Video";
    public static final String ICON_SCAN = "Scan";
    public static final String ICON_PAYROLL_ADVANCED = "Payroll Advanced";
    public static final String ICON_CHAT = "Chat";
    public static final String ICON_TOD = "TransfloOnDemand";
    public static final String ICON_TRUCKSTOP ="FindTransfloExpress";
    public static final String ICON_PHOTO_SCAN ="PhotoScan";
    public static final String ICON_WEATHER = "Weather";
    public static final String ICON_SETTINGS = "Settings";
    public static final String ICON_PREVENTATIVE_MAINTENANCE ="Preventative Maintenance";
    public static final String ICON_TRUCK_REPAIR_ORDERS = "Truck Repair Orders";

    /**
     * Accessor names are kept as they stand. hasHeader, hasBadge, hasCounter and noTint all return
     * the plain stored flags.
     */
    public boolean hasHeader() {
        return header;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getIconTemplate() {
        return iconTemplate;
    }

    public String getText() {
        return text;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean hasBadge() {
        return badge;
    }

    public boolean hasCounter() {
        return counter;
    }

    /**
     * On an instance made by the no-argument constructor these keep their defaults: false for the
     * flags and null for the strings.
     */
    private boolean header;
    private boolean badge;
    private boolean counter;
    private boolean noTint;
    private String templateId;
    private String iconTemplate;
    private String text;
    private String thumbnailUrl;
    private String iconUrl;

    /**
     * Unlike the other boolean accessors, this getter has no has or is prefix.
     */
    public boolean noTint() {
        return noTint;
    }

    /**
     * Leaves every flag false and every string null.
     */
    public MenuItemStyleAttributeModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. Reordering, adding or removing a field
        // must be matched in the Parcel constructor, or the later values shift into the wrong
        // fields.
        dest.writeByte(this.header ? (byte) 1 : (byte) 0);
        dest.writeByte(this.badge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.counter ? (byte) 1 : (byte) 0);
        // This cast form gives the same 1 or 0 byte as the lines above.
        dest.writeByte((byte) (this.noTint ? 1 : 0));
        dest.writeString(this.templateId);
        dest.writeString(this.iconTemplate);
        dest.writeString(this.text);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.iconUrl);
    }

    private MenuItemStyleAttributeModel(Parcel in) {
        // Any byte other than 1 reads as false. The reads follow the order of writeToParcel: four
        // flag bytes, then the five strings.
        this.header = in.readByte() == 1;
        this.badge = in.readByte() == 1;
        this.counter = in.readByte() == 1;
        this.noTint = in.readByte() == 1;
        this.templateId = in.readString();
        this.iconTemplate = in.readString();
        this.text = in.readString();
        this.thumbnailUrl = in.readString();
        this.iconUrl = in.readString();
    }

    public static Parcelable.Creator<MenuItemStyleAttributeModel> CREATOR = new Parcelable.Creator<MenuItemStyleAttributeModel>() {
        @Override
        public MenuItemStyleAttributeModel createFromParcel(Parcel source) {
            return new MenuItemStyleAttributeModel(source);
        }

        @Override
        public MenuItemStyleAttributeModel[] newArray(int size) {
            return new MenuItemStyleAttributeModel[size];
        }
    };
}
