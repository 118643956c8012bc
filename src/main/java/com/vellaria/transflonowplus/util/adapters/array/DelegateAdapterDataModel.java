package com.vellaria.transflonowplus.util.adapters.array;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of a BaseDelegatingAdapter: its type picks the delegate adapter that draws it. Parcelable
 * so a list of rows can be kept in saved state; models that keep nothing there write nothing.
 */
public abstract class DelegateAdapterDataModel<T> implements Parcelable {

    public abstract T getData();

    public abstract int getType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
