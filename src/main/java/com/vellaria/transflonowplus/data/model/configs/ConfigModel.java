/*
 * Holds a configuration snapshot made of a hash string, a viewer URL and three typed lists
 * (recipients, behavior entries, geofence events), and lets it cross Android process or component
 * boundaries as a Parcelable. Both constructors create the lists empty before anything else, so
 * the list getters never return null on either path. writeToParcel and the Parcel constructor must
 * handle fields in the same order, because the Parcel records no field names.
 */
package com.vellaria.transflonowplus.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceEventConfig;
import com.vellaria.transflonowplus.data.model.recipients.RecipientConfigModel;

import java.util.ArrayList;
import java.util.List;

public class ConfigModel implements Parcelable {

    private String hash;
    private String viewerURL;

    private List<RecipientConfigModel> recipients;
    private List<IdValueModel> behavior;
    private List<GeofenceEventConfig> geoFenceEvents;

    /**
     * Starts with three empty lists; hash and viewerURL stay null until filled by other means.
     */
    public ConfigModel() {
        recipients = new ArrayList<>();
        behavior = new ArrayList<>();
        geoFenceEvents = new ArrayList<>();
    }

    public String getHash() {
        return hash;
    }

    public String getViewerURL() {
        return viewerURL;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it change this model.
     */
    public List<RecipientConfigModel> getRecipients() {
        return recipients;
    }

    public List<IdValueModel> getBehavior() {
        return behavior;
    }

    public List<GeofenceEventConfig> getGeofenceEvents() {
        return geoFenceEvents;
    }

    public static Parcelable.Creator<ConfigModel> CREATOR = new Parcelable.Creator<ConfigModel>() {
        public ConfigModel createFromParcel(Parcel in) {
            return new ConfigModel(in);
        }
        public ConfigModel[] newArray(int size) {
            return new ConfigModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (hash, viewerURL, recipients, behavior, geoFenceEvents) must stay
     * identical to the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(viewerURL);
        dest.writeTypedList(recipients);
        dest.writeTypedList(behavior);
        dest.writeTypedList(geoFenceEvents);
    }

    /**
     * readTypedList fills an existing list, which is why the lists are created before reading;
     * each list uses its element type's CREATOR.
     */
    private ConfigModel(Parcel in) {
        recipients = new ArrayList<>();
        behavior = new ArrayList<>();
        geoFenceEvents = new ArrayList<>();
        hash = in.readString();
        viewerURL = in.readString();
        in.readTypedList(recipients, RecipientConfigModel.CREATOR);
        in.readTypedList(behavior, IdValueModel.CREATOR);
        in.readTypedList(geoFenceEvents, GeofenceEventConfig.CREATOR);
    }

}
