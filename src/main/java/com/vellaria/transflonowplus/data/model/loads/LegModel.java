/*
 * Describes one leg of a load: identifiers, handling flags, pickup and dropoff status, stop ids,
 * date and time strings, its orders, a package, from/to directions and an action type. The
 * SerializedName annotation maps the JSON key package onto _package for Gson. Android parcels
 * carry the object between components through a hand-written writer and a matching parcel
 * constructor. Equality and hashing look only at id and bolNumber, so two legs with the same pair
 * count as one in sets and maps, whatever their other state.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LegModel implements Parcelable {
  /**
   * Every field except highValue is protected, so code in this package and subclasses can reach it
   * without the accessors.
   */
  protected long id;
  protected String bolNumber;
  protected String carrierSpecialInstructions;
  protected boolean adhesive;
  protected boolean fragile;
  private boolean highValue;
  protected boolean picked;
  protected boolean notPicked;
  protected boolean inPickups;
  protected String pickedAt;
  protected boolean dropped;
  protected boolean notDropped;
  protected boolean inDropoffs;
  protected long dropoffStopId;
  protected long pickupStopId;
  protected String droppedAt;
  protected String shippingTime;
  protected String shippingDate;
  protected String deliveryTime;
  protected String deliveryDate;
  protected List<OrderModel> orders;
  /**
   * package is a Java keyword, so the field is named _package and the annotation keeps the JSON
   * key as package.
   */
  @SerializedName("package")
  protected PackageModel _package;
  protected DirectionModel from;
  protected DirectionModel to;

  /**
   * The constants below give 1 for pickup and 2 for dropoff; nothing in this class checks that
   * actionType holds either, and it starts at 0.
   */
  protected int actionType;
  protected String integrationId;

  public static final int TYPE_PICKUP = 1;
  public static final int TYPE_DROPOFF = 2;

  /**
   * Starts orders empty so callers can add to it; every other object field stays null until set.
   */
  public LegModel() {
    this.orders = new ArrayList<>();
  }

  /**
   * Reads fields in the exact order writeToParcel writes them; a field added, removed or moved in
   * one must change in the other, or every later value is read from the wrong position.
   */
  private LegModel(Parcel in) {
    this.orders = new ArrayList<>();

    this.id = in.readLong();
    this.bolNumber = in.readString();
    this.carrierSpecialInstructions = in.readString();
    // Each boolean is one byte, and any non-zero byte reads back as true.
    this.adhesive = in.readByte() != 0;
    this.fragile = in.readByte() != 0;
    this.highValue = in.readByte() != 0;
    this.picked = in.readByte() != 0;
    this.notPicked = in.readByte() != 0;
    this.inPickups = in.readByte() != 0;
    this.pickedAt = in.readString();
    this.dropped = in.readByte() != 0;
    this.notDropped = in.readByte() != 0;
    this.inDropoffs = in.readByte() != 0;
    this.dropoffStopId = in.readLong();
    this.pickupStopId = in.readLong();
    this.droppedAt = in.readString();
    this.shippingTime = in.readString();
    this.shippingDate = in.readString();
    this.deliveryTime = in.readString();
    this.deliveryDate = in.readString();
    // orders was created above because readTypedList fills the list passed to it.
    in.readTypedList(this.orders, OrderModel.CREATOR);
    // Each nested model is read with its own class loader; a null written on the other side comes
    // back as null.
    this._package = in.readParcelable(PackageModel.class.getClassLoader());
    this.from = in.readParcelable(DirectionModel.class.getClassLoader());
    this.to = in.readParcelable(DirectionModel.class.getClassLoader());
    this.actionType = in.readInt();
    this.integrationId = in.readString();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getBolNumber() {
    return bolNumber;
  }

  public void setBolNumber(String bolNumber) {
    this.bolNumber = bolNumber;
  }

  public String getCarrierSpecialInstructions() {
    return carrierSpecialInstructions;
  }

  public void setCarrierSpecialInstructions(String carrierSpecialInstructions) {
    this.carrierSpecialInstructions = carrierSpecialInstructions;
  }

  public boolean isAdhesive() {
    return adhesive;
  }

  public void setAdhesive(boolean adhesive) {
    this.adhesive = adhesive;
  }

  public boolean isFragile() {
    return fragile;
  }

  public void setFragile(boolean fragile) {
    this.fragile = fragile;
  }

  public boolean isPicked() {
    return picked;
  }

  public void setPicked(boolean picked) {
    this.picked = picked;
  }

  public String getPickedAt() {
    return pickedAt;
  }

  public void setPickedAt(String pickedAt) {
    this.pickedAt = pickedAt;
  }

  public boolean isDropped() {
    return dropped;
  }

  public void setDropped(boolean dropped) {
    this.dropped = dropped;
  }

  public String getDroppedAt() {
    return droppedAt;
  }

  public void setDroppedAt(String droppedAt) {
    this.droppedAt = droppedAt;
  }

  public String getShippingTime() {
    return shippingTime;
  }

  public void setShippingTime(String shippingTime) {
    this.shippingTime = shippingTime;
  }

  public String getShippingDate() {
    return shippingDate;
  }

  public void setShippingDate(String shippingDate) {
    this.shippingDate = shippingDate;
  }

  public String getDeliveryTime() {
    return deliveryTime;
  }

  public void setDeliveryTime(String deliveryTime) {
    this.deliveryTime = deliveryTime;
  }

  public String getDeliveryDate() {
    return deliveryDate;
  }

  public void setDeliveryDate(String deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public List<OrderModel> getOrders() {
    return orders;
  }

  public void setOrders(List<OrderModel> orders) {
    this.orders = orders;
  }

  public PackageModel getPackage() {
    return _package;
  }

  public void setPackage(PackageModel _package) {
    this._package = _package;
  }

  public DirectionModel getFrom() {
    return from;
  }

  public void setFrom(DirectionModel from) {
    this.from = from;
  }

  public DirectionModel getTo() {
    return to;
  }

  public void setTo(DirectionModel to) {
    this.to = to;
  }

  public int getActionType() {
    return actionType;
  }

  public void setActionType(int actionType) {
    this.actionType = actionType;
  }

  public boolean isInPickups() {
    return inPickups;
  }

  public void setInPickups(boolean inPickups) {
    this.inPickups = inPickups;
  }

  public boolean isInDropoffs() {
    return inDropoffs;
  }

  public void setInDropoffs(boolean inDropoffs) {
    this.inDropoffs = inDropoffs;
  }

  public boolean isNotPicked() {
    return notPicked;
  }

  public void setNotPicked(boolean notPicked) {
    this.notPicked = notPicked;
  }

  public boolean isNotDropped() {
    return notDropped;
  }

  public void setNotDropped(boolean notDropped) {
    this.notDropped = notDropped;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public long getDropoffStopId() {
    return dropoffStopId;
  }

  public void setDropoffStopId(long dropoffStopId) {
    this.dropoffStopId = dropoffStopId;
  }

  public long getPickupStopId() {
    return pickupStopId;
  }

  public void setPickupStopId(long pickupStopId) {
    this.pickupStopId = pickupStopId;
  }

  /**
   * Nested parcelables are written with flags 0 rather than the incoming flags, and integrationId
   * comes last, after actionType, matching the constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.bolNumber);
    dest.writeString(this.carrierSpecialInstructions);
    dest.writeByte(this.adhesive ? (byte) 1 : (byte) 0);
    dest.writeByte(this.fragile ? (byte) 1 : (byte) 0);
    dest.writeByte(this.highValue ? (byte) 1 : (byte) 0);
    dest.writeByte(this.picked ? (byte) 1 : (byte) 0);
    dest.writeByte(this.notPicked ? (byte) 1 : (byte) 0);
    dest.writeByte(this.inPickups ? (byte) 1 : (byte) 0);
    dest.writeString(this.pickedAt);
    dest.writeByte(this.dropped ? (byte) 1 : (byte) 0);
    dest.writeByte(this.notDropped ? (byte) 1 : (byte) 0);
    dest.writeByte(this.inDropoffs ? (byte) 1 : (byte) 0);
    dest.writeLong(this.dropoffStopId);
    dest.writeLong(this.pickupStopId);
    dest.writeString(this.droppedAt);
    dest.writeString(this.shippingTime);
    dest.writeString(this.shippingDate);
    dest.writeString(this.deliveryTime);
    dest.writeString(this.deliveryDate);
    dest.writeTypedList(this.orders);
    dest.writeParcelable(this._package, 0);
    dest.writeParcelable(this.from, 0);
    dest.writeParcelable(this.to, 0);
    dest.writeInt(this.actionType);
    dest.writeString(this.integrationId);
  }

  /**
   * CREATOR is the static field Android looks up to rebuild a LegModel from a parcel.
   */
  public static Parcelable.Creator<LegModel> CREATOR = new Parcelable.Creator<LegModel>() {
    @Override
    public LegModel createFromParcel(Parcel source) {
      return new LegModel(source);
    }

    @Override
    public LegModel[] newArray(int size) {
      return new LegModel[size];
    }
  };

  /**
   * Two legs are equal when their ids match and their bolNumbers are both null or equal; flags,
   * orders and dates are ignored. The getClass check keeps a subclass instance from ever equalling
   * a plain LegModel.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    LegModel legModel = (LegModel) o;

    if (id != legModel.id)
      return false;
    return bolNumber != null ? bolNumber.equals(legModel.bolNumber) : legModel.bolNumber == null;

  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits by XOR of its high and low halves: id 0x100000001 gives 1 ^
    // 1 = 0, and with a null bolNumber the hash is 31 * 0 + 0 = 0.
    int result = (int) (id ^ (id >>> 32));
    // Uses the same two fields as equals, so equal legs always share a hash.
    result = 31 * result + (bolNumber != null ? bolNumber.hashCode() : 0);
    return result;
  }

  public boolean isHighValue() {
    return highValue;
  }

  public void setHighValue(boolean highValue) {
    this.highValue = highValue;
  }

  public String getIntegrationId() {
    return integrationId;
  }

  public void setIntegrationId(String integrationId) {
    this.integrationId = integrationId;
  }
}
