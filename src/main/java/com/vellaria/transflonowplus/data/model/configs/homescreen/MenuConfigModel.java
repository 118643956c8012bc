/*
 * Holds a menu's configuration (a logo flag, a title and a list of item configurations) and
 * carries it through an Android Parcel. writeToParcel and the private Parcel constructor must use
 * the same field order: the logo flag byte, then the typed item list, then the title. CREATOR
 * rebuilds instances from that stream.
 */
package com.vellaria.transflonowplus.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuConfigModel implements Parcelable {

    private boolean logoVisible;
    /**
     * Initialised at declaration, so getItems never returns null on a fresh instance, and the
     * Parcel constructor has a list for readTypedList to fill.
     */
    private List<MenuItemConfigModel> items = new ArrayList<>();

    public boolean getLogoVisible() {
        return logoVisible;
    }

    public void setLogoVisible(boolean logoVisible) {
        this.logoVisible = logoVisible;
    }

    private String menuTitle;

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public List<MenuItemConfigModel> getItems(){
        return items;
    }

    public MenuConfigModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.logoVisible ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.items);
        dest.writeString(this.menuTitle);
    }

    private MenuConfigModel(Parcel in) {
        // Only a byte equal to 1 reads back as true.
        this.logoVisible = in.readByte() == 1;
        in.readTypedList(this.items, MenuItemConfigModel.CREATOR);
        this.menuTitle = in.readString();
    }

    public static Parcelable.Creator<MenuConfigModel> CREATOR = new Parcelable.Creator<MenuConfigModel>() {
        @Override
        public MenuConfigModel createFromParcel(Parcel source) {
            return new MenuConfigModel(source);
        }

        @Override
        public MenuConfigModel[] newArray(int size) {
            return new MenuConfigModel[size];
        }
    };
}
