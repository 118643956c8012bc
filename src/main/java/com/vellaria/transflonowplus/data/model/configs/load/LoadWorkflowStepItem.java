/*
 * Describes one selectable item of a load workflow step, such as a slider or button, with its
 * texts, icon, confirmation and scan-menu flags and a list of status message ids, and carries it
 * across Android Parcels. writeToParcel and the Parcel constructor must visit the fields in the
 * same sequence, because a Parcel holds no field names. getItemType folds the four directional
 * type values into a slider or button category.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LoadWorkflowStepItem implements Parcelable {
    /**
     * Category values returned by getItemType; the four constants below are the raw values held in
     * type.
     */
    public static final String ITEM_TYPE_SLIDER = "itemtype_slider";
    public static final String ITEM_TYPE_BUTTON = "itemtype_button";
    public static final String ITEM_TYPE_LEFT_TO_RIGHT_SLIDER = "leftToRightSlider";
    public static final String ITEM_TYPE_RIGHT_TO_LEFT_SLIDER = "rightToLeftSlider";
    public static final  String ITEM_TYPE_LEFT_BTN = "leftButton";
    public static final  String ITEM_TYPE_RIGHT_BTN = "rightButton";
    /**
     * Icon values for button items; nothing in this class checks icon against them.
     */
    public static final String ITEM_BUTTON_ICON_CHECKMARK = "checkMark";
    public static final String ITEM_BUTTON_ICON_CROSS = "cross";

    private String type;
    private String shortText;
    private String longText;
    private String icon;
    private boolean showConfirmation;
    private String confirmationText;
    private boolean repeat;
    private boolean showScanMenu;
    /**
     * Starts empty, but becomes null after unparceling an item whose list was null, so readers
     * should allow for null.
     */
    private List<Integer> statusMessageIdList = new ArrayList<>();

    /**
     * Reads in exactly the order writeToParcel writes: showScanMenu comes before repeat here, even
     * though the fields are declared the other way round.
     */
    public LoadWorkflowStepItem(Parcel in) {
        type = in.readString();
        shortText = in.readString();
        longText = in.readString();
        icon = in.readString();
        // Only a byte of 1 means true; writeToParcel writes nothing but 1 or 0.
        showConfirmation = in.readByte() == 1;
        confirmationText = in.readString();
        showScanMenu = in.readByte() == 1;
        repeat = in.readByte() == 1;
        // The list travels as one serialized ArrayList rather than element by element.
        statusMessageIdList = (ArrayList<Integer>) in.readSerializable();
    }

    public static Creator<LoadWorkflowStepItem> CREATOR =
            new Creator<LoadWorkflowStepItem>() {
                @Override
                public LoadWorkflowStepItem createFromParcel(Parcel source) {
                    return new LoadWorkflowStepItem(source);
                }

                @Override
                public LoadWorkflowStepItem[] newArray(int size) {
                    return new LoadWorkflowStepItem[size];
                }
            };

    /**
     * Stores the given list itself, so later changes the caller makes to it show through here.
     */
    public LoadWorkflowStepItem(String type, String shortText, String longText, String icon,
                                boolean showConfirmation, String confirmationText, boolean showScanMenu,
                                boolean repeat, List<Integer> statusMessageIdList) {
        this.type = type;
        this.shortText = shortText;
        this.longText = longText;
        this.icon = icon;
        this.showConfirmation = showConfirmation;
        this.confirmationText = confirmationText;
        this.showScanMenu = showScanMenu;
        this.repeat = repeat;
        this.statusMessageIdList = statusMessageIdList;
    }

    public LoadWorkflowStepItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(shortText);
        dest.writeString(longText);
        dest.writeString(icon);
        dest.writeByte((byte) (showConfirmation ? 1 : 0));
        dest.writeString(confirmationText);
        dest.writeByte((byte) (showScanMenu ? 1 : 0));
        dest.writeByte((byte) (repeat ? 1 : 0));
        // The cast requires the list to be an ArrayList or null; any other List implementation
        // throws ClassCastException here.
        dest.writeSerializable((ArrayList<Integer>)statusMessageIdList);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isShowConfirmation() {
        return showConfirmation;
    }

    public void setShowConfirmation(boolean showConfirmation) {
        this.showConfirmation = showConfirmation;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isShowScanMenu() {
        return showScanMenu;
    }

    public void setShowScanMenu(boolean showScanMenu) {
        this.showScanMenu = showScanMenu;
    }

    public List<Integer> getStatusMessageIdList() {
        return statusMessageIdList;
    }

    public void setStatusMessageIdList(List<Integer> statusMessageIdList) {
        this.statusMessageIdList = statusMessageIdList;
    }

    /**
     * Maps leftToRightSlider or rightToLeftSlider to itemtype_slider, and leftButton or
     * rightButton to itemtype_button; for example, type "rightButton" yields "itemtype_button".
     * Any other value returns the empty string.
     */
    public String getItemType(){
        String itemType = "";
        // Switching on a String dereferences it, so a null type throws NullPointerException, which
        // is the state the no-argument constructor leaves until setType is called.
        switch (this.type){
            case ITEM_TYPE_LEFT_TO_RIGHT_SLIDER:
            case ITEM_TYPE_RIGHT_TO_LEFT_SLIDER:
                itemType = ITEM_TYPE_SLIDER;
                break;
            case ITEM_TYPE_LEFT_BTN:
            case ITEM_TYPE_RIGHT_BTN:
                itemType = ITEM_TYPE_BUTTON;
                break;
        }
        return itemType;
    }
}
