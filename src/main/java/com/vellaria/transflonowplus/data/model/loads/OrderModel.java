/*
 * Holds one order's order number, purchase order number, quantity and weight. With no setters,
 * instances are filled either by the parcel constructor or by writing the fields directly. Fields
 * are parcelled and unparcelled in the same four-step order, with the weight as a nested
 * Parcelable.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order carried on a leg: its order and purchase order numbers, package count and weight.
 */
public class OrderModel implements Parcelable {

    public static Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
    private String orderNo;
    private String purchaiseOrderNo;
    private int quantity;
    private ValueUnitModel weight;

    public OrderModel() {
    }

    /**
     * Private, so the CREATOR is the only way to build an order from a parcel.
     */
    private OrderModel(Parcel in) {
        this.orderNo = in.readString();
        this.purchaiseOrderNo = in.readString();
        this.quantity = in.readInt();
        // Read with the class loader of ValueUnitModel. Because writeParcelable accepts null, the
        // weight can be absent.
        this.weight = in.readParcelable(ValueUnitModel.class.getClassLoader());
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPurchaiseOrderNo() {
        return purchaiseOrderNo;
    }

    public int getQuantity() {
        return quantity;
    }

    public ValueUnitModel getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private constructor: the two strings, the int, then the weight.
        dest.writeString(this.orderNo);
        dest.writeString(this.purchaiseOrderNo);
        dest.writeInt(this.quantity);
        dest.writeParcelable(this.weight, 0);
    }
}
