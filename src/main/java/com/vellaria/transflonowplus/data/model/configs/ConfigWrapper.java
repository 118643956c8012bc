/*
 * Wraps a single ConfigModel so it can be sent through a Parcel as one nested value; the
 * no-argument constructor leaves config null until it is filled by other means.
 */
package com.vellaria.transflonowplus.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigWrapper implements Parcelable {

    private ConfigModel config;

    public ConfigModel getConfig() {
        return config;
    }

    public static Parcelable.Creator<ConfigWrapper> CREATOR = new Parcelable.Creator<ConfigWrapper>() {
        public ConfigWrapper createFromParcel(Parcel in) {
            return new ConfigWrapper(in);
        }
        public ConfigWrapper[] newArray(int size) {
            return new ConfigWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name with the data, which is why the reader
        // needs ConfigModel's class loader; a null config is written as null and read back as
        // null.
        dest.writeParcelable(config, 0);
    }

    public ConfigWrapper() {
    }

    private ConfigWrapper(Parcel in) {
        this.config = in.readParcelable(ConfigModel.class.getClassLoader());
    }

}
