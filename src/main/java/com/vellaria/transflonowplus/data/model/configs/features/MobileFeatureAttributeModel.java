/*
 * Carries the optional settings for one mobile feature: a URL plus login flag and HTML element ids
 * and default values, an optional nested menu, and several display and filter strings. The only
 * constructor is private and reads from a Parcel, so in this code instances are created through
 * CREATOR. writeToParcel and the Parcel constructor list the seventeen fields in the same order,
 * which differs from the declaration order in several places; any new field must be added at the
 * same position in both.
 */
package com.vellaria.transflonowplus.data.model.configs.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuConfigModel;

public class MobileFeatureAttributeModel implements Parcelable {

    private String url;
    /**
     * The false default is overwritten by the Parcel constructor, which is the only constructor
     * here.
     */
    private boolean login = false;
    private String htmlUserElementId;
    private String htmlUserDefaultValue;
    private String htmlPasswordElementId;
    private String htmlPasswordDefaultValue;
    private String htmlSubmitButtonId;
    private String htmlSubmitFormId;
    private MenuConfigModel menu;
    private String title;
    private String division;
    private String youTubeId;
    private String filterByNotificationTypeIn;
    private String filterByLoadStatusIn;
    private String filterByLoadStateIn;
    private String selectedMessage;
    private String googleId;


    private MobileFeatureAttributeModel(Parcel in) {
        this.url = in.readString();
        // Written as byte 1 or 0; only a byte equal to 1 reads back as true.
        this.login = in.readByte() == 1;
        this.htmlUserElementId = in.readString();
        this.htmlPasswordElementId = in.readString();
        this.htmlSubmitButtonId = in.readString();
        this.htmlSubmitFormId = in.readString();
        // The two default values follow the submit form id here and in writeToParcel, not their
        // declaration position; keep both methods aligned.
        this.htmlUserDefaultValue = in.readString();
        this.htmlPasswordDefaultValue = in.readString();
        // The nested menu is read with MenuConfigModel's class loader because writeParcelable
        // stored its class name; a null menu round-trips as null.
        this.menu = in.readParcelable(MenuConfigModel.class.getClassLoader());
        this.division = in.readString();
        this.youTubeId = in.readString();
        this.title = in.readString();
        this.filterByNotificationTypeIn = in.readString();
        // filterByLoadStateIn comes before filterByLoadStatusIn in both read and write, the
        // reverse of their declaration order.
        this.filterByLoadStateIn = in.readString();
        this.filterByLoadStatusIn = in.readString();
        this.selectedMessage = in.readString();
        this.googleId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (login ? 1 : 0));
        dest.writeString(htmlUserElementId);
        dest.writeString(htmlPasswordElementId);
        dest.writeString(htmlSubmitButtonId);
        dest.writeString(htmlSubmitFormId);
        dest.writeString(htmlUserDefaultValue);
        dest.writeString(htmlPasswordDefaultValue);
        // Flags are fixed at 0 here rather than passed through from the caller.
        dest.writeParcelable(menu, 0);
        dest.writeString(division);
        dest.writeString(youTubeId);
        dest.writeString(title);
        dest.writeString(filterByNotificationTypeIn);
        dest.writeString(filterByLoadStateIn);
        dest.writeString(filterByLoadStatusIn);
        dest.writeString(selectedMessage);
        dest.writeString(googleId);
    }


    public String getUrl() {
        return url;
    }

    /**
     * Returns the primitive field autoboxed to Boolean, so the result is never null.
     */
    public Boolean getLogin() {
        return login;
    }

    public String getHtmlUserElementId() {
        return htmlUserElementId;
    }

    public String getHtmlPasswordElementId() {
        return htmlPasswordElementId;
    }

    public String getHtmlSubmitButtonId() {
        return htmlSubmitButtonId;
    }

    public String getHtmlSubmitFormId() {
        return htmlSubmitFormId;
    }

    public MenuConfigModel getMenu() {
        return menu;
    }

    public String getTitle() {
        return title;
    }

    public String getDivision() {
        return division;
    }

    public String getYouTubeId() {
        return youTubeId;
    }

    public String getFilterByNotificationTypeIn() {
        return filterByNotificationTypeIn;
    }

    public String getFilterByLoadStatusIn() {
        return filterByLoadStatusIn;
    }

    public String getFilterByLoadStateIn() {
        return filterByLoadStateIn;
    }

    public String getSelectedMessage() {
        return selectedMessage;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getHtmlUserDefaultValue() {
        return htmlUserDefaultValue;
    }

    public String getHtmlPasswordDefaultValue() {
        return htmlPasswordDefaultValue;
    }

    public static Creator<MobileFeatureAttributeModel> CREATOR = new Creator<MobileFeatureAttributeModel>() {
        @Override
        public MobileFeatureAttributeModel createFromParcel(Parcel in) {
            return new MobileFeatureAttributeModel(in);
        }
        @Override
        public MobileFeatureAttributeModel[] newArray(int size) {
            return new MobileFeatureAttributeModel[size];
        }
    };
}
