/*
 * Holds five long counters and a list of Long values and carries them as a Parcel. Setters cover
 * the counters only. The list is read-only and is set solely by the parcel constructor, so it
 * stays null for instances made with the no-argument constructor. Writer and reader share the
 * order available, accepted, declined, inTransit, delivered, list.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CountersModel implements Parcelable {
  private long available;
  private long accepted;
  private long declined;
  private long inTransit;
  private long delivered;
  private List<Long> currentInTransit;



  /**
   * Reports the available counter; the getter and field names differ, and toString prints this
   * same value under the label new.
   */
  public long getInbox() {
    return available;
  }

  public long getAccepted() {
    return accepted;
  }

  public long getDeclined() {
    return declined;
  }

  public long getInTransit() {
    return inTransit;
  }

  public long getDelivered() {
    return delivered;
  }

  public void setAvailable(long available) {
    this.available = available;
  }

  public void setAccepted(long accepted) {
    this.accepted = accepted;
  }

  public void setDeclined(long declined) {
    this.declined = declined;
  }

  public void setInTransit(long inTransit) {
    this.inTransit = inTransit;
  }

  public void setDelivered(long delivered) {
    this.delivered = delivered;
  }

  public List<Long> getCurrentInTransit() {
    return currentInTransit;
  }

  @Override
  public String toString() {
    return "CountersModel{" +
            "new=" + available +
            ", accepted=" + accepted +
            ", declined=" + declined +
            ", inTransit=" + inTransit +
            ", delivered=" + delivered +
            ", currentInTransit=" + currentInTransit +
            '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.available);
    dest.writeLong(this.accepted);
    dest.writeLong(this.declined);
    dest.writeLong(this.inTransit);
    dest.writeLong(this.delivered);
    // writeList records each Long together with its type, which is why the reader passes Long's
    // class loader.
    dest.writeList(this.currentInTransit);
  }

  public CountersModel() {
  }

  private CountersModel(Parcel in) {
    this.available = in.readLong();
    this.accepted = in.readLong();
    this.declined = in.readLong();
    this.inTransit = in.readLong();
    this.delivered = in.readLong();
    // A fresh list is created before readList, which appends into the list it is given rather than
    // returning one.
    this.currentInTransit = new ArrayList<Long>();
    in.readList(this.currentInTransit, Long.class.getClassLoader());
  }

  public static Parcelable.Creator<CountersModel> CREATOR = new Parcelable.Creator<CountersModel>() {
    @Override
    public CountersModel createFromParcel(Parcel source) {
      return new CountersModel(source);
    }

    @Override
    public CountersModel[] newArray(int size) {
      return new CountersModel[size];
    }
  };
}
