/*
 * Holds the sixteen feature switches the server sets for a recipient. Each switch has a getter
 * named can..., and the first ten also have chainable setters that return this. The other six have
 * only getters, so they are filled by the parcel constructor or by writing the fields directly.
 * The object travels as a Parcel of sixteen bytes.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The features the server enables for a recipient. The setters return this, so a copy can be
 * built in one chain.
 */
public class FeaturesModel implements Parcelable {
    /**
     * Every flag defaults to false, so a feature missing from the source stays disabled.
     */
    private boolean docScan;
    private boolean accidents;
    private boolean claims;
    private boolean loads;
    private boolean messaging;
    private boolean deals;
    private boolean settlements;
    private boolean passengerUnlock;
    private boolean remoteDelivery;
    private boolean integrationIndexValidation;
    /**
     * This flag and the five after it have no setter. To change one in code, it has to be set
     * through the parcel or reflectively.
     */
    private boolean eld;
    private boolean breadcrumbTracking;
    private boolean loadSearch;
    private boolean requireLocationServices;
    private boolean allowIntegrationAppLock;
    private boolean allowPhotosWithDocuments;

    public FeaturesModel() {
    }

    public boolean canScanDocs() {
        return docScan;
    }

    /**
     * Returns this so that calls can chain, for example new
     * FeaturesModel().setDocScan(true).setLoads(true).
     */
    public FeaturesModel setDocScan(boolean docScan) {
        this.docScan = docScan;
        return this;
    }

    public boolean canCreateAccidents() {
        return accidents;
    }

    /**
     * Chainable like every other setter in this class.
     */
    public FeaturesModel setAccidents(boolean accidents) {
        this.accidents = accidents;
        return this;
    }

    public boolean canCreateClaims() {
        return claims;
    }

    public FeaturesModel setClaims(boolean claims) {
        this.claims = claims;
        return this;
    }

    public boolean canSeeLoads() {
        return loads;
    }

    public FeaturesModel setLoads(boolean loads) {
        this.loads = loads;
        return this;
    }

    public boolean canMessaging() {
        return messaging;
    }

    public FeaturesModel setMessaging(boolean messaging) {
        this.messaging = messaging;
        return this;
    }

    public boolean canSeeDeals() {
        return deals;
    }

    public FeaturesModel setDeals(boolean deals) {
        this.deals = deals;
        return this;
    }

    public boolean canSettlements() {
        return settlements;
    }

    public FeaturesModel setSettlements(boolean settlements) {
        this.settlements = settlements;
        return this;
    }

    public boolean canPassengerUnlock() {
        return passengerUnlock;
    }

    /**
     * Changes only this one flag; the rest keep their current values.
     */
    public FeaturesModel setPassengerUnlock(boolean passengerUnlock) {
        this.passengerUnlock = passengerUnlock;
        return this;
    }

    public boolean canRemoteDelivery() {
        return remoteDelivery;
    }

    public FeaturesModel setRemoteDelivery(boolean remoteDelivery) {
        this.remoteDelivery = remoteDelivery;
        return this;
    }

    public boolean canIntegrationIndexValidation() {
        return integrationIndexValidation;
    }

    /**
     * This is the last of the ten chainable setters.
     */
    public FeaturesModel setIntegrationIndexValidation(boolean integrationIndexValidation) {
        this.integrationIndexValidation = integrationIndexValidation;
        return this;
    }

    /**
     * Returns the parcelled or directly written value, because no setter exists.
     */
    public boolean canEld() {
        return eld;
    }

    public boolean canBreadcrumbTracking() {
        return breadcrumbTracking;
    }

    public boolean canLoadSearch() {
        return loadSearch;
    }

    /**
     * Despite the can... prefix, it just returns the stored flag like the other getters.
     */
    public boolean canRequireLocationServices() {
        return requireLocationServices;
    }

    public boolean canAllowIntegrationAppLock() {
        return allowIntegrationAppLock;
    }

    public boolean canAllowPhotosWithDocuments() {
        return allowPhotosWithDocuments;
    }

    /**
     * Android looks up this creator by name through reflection, so it must stay a public static
     * field called CREATOR.
     */
    public static Creator<FeaturesModel> CREATOR = new Creator<FeaturesModel>() {
        @Override
        public FeaturesModel createFromParcel(Parcel source) {
            return new FeaturesModel(source);
        }

        @Override
        public FeaturesModel[] newArray(int size) {
            return new FeaturesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte per flag, in declaration order; the parcel constructor reads the same order.
        dest.writeByte(this.docScan ? (byte) 1 : (byte) 0);
        dest.writeByte(this.accidents ? (byte) 1 : (byte) 0);
        dest.writeByte(this.claims ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loads ? (byte) 1 : (byte) 0);
        dest.writeByte(this.messaging ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deals ? (byte) 1 : (byte) 0);
        dest.writeByte(this.settlements ? (byte) 1 : (byte) 0);
        dest.writeByte(this.passengerUnlock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.remoteDelivery ? (byte) 1 : (byte) 0);
        dest.writeByte(this.integrationIndexValidation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.eld ? (byte) 1 : (byte) 0);
        dest.writeByte(this.breadcrumbTracking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loadSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.requireLocationServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowIntegrationAppLock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowPhotosWithDocuments ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte counts as true. A new flag has to be inserted at the same position here and
     * in writeToParcel, or every flag after it is read into the wrong field.
     */
    private FeaturesModel(Parcel in) {
        this.docScan = in.readByte() != 0;
        this.accidents = in.readByte() != 0;
        this.claims = in.readByte() != 0;
        this.loads = in.readByte() != 0;
        this.messaging = in.readByte() != 0;
        this.deals = in.readByte() != 0;
        this.settlements = in.readByte() != 0;
        this.passengerUnlock = in.readByte() != 0;
        this.remoteDelivery = in.readByte() != 0;
        this.integrationIndexValidation = in.readByte() != 0;
        this.eld = in.readByte() != 0;
        this.breadcrumbTracking = in.readByte() != 0;
        this.loadSearch = in.readByte() != 0;
        this.requireLocationServices = in.readByte() != 0;
        this.allowIntegrationAppLock = in.readByte() != 0;
        // The sixteenth and last byte. A parcel built by a writer with fewer flags would be read
        // past its end.
        this.allowPhotosWithDocuments = in.readByte() != 0;
    }
}
