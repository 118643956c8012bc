/*
 * Wraps a list of LoadShortModel so it can be iterated and sent across Android Parcels. Nearly
 * every list-style method forwards unchanged to the deliveries field, so indexes, equality and
 * exceptions follow the behaviour of the List held there. writeToParcel and the private Parcel
 * constructor carry the whole list in one writeList/readList pair.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LoadShortListModel implements Iterable<LoadShortModel>, Parcelable {

    /**
     * Package-visible and replaceable through setDeliveries; every method forwards to whatever
     * list is here, so after setDeliveries(null) they all throw NullPointerException.
     */
    List<LoadShortModel> deliveries = new ArrayList<>();

    public boolean add(LoadShortModel object) {
        return deliveries.add(object);
    }

    /**
     * location may range from 0 to size(); any value outside that range makes the list throw
     * IndexOutOfBoundsException.
     */
    public void add(int location, LoadShortModel object) {
        deliveries.add(location, object);
    }

    public boolean addAll(int location, Collection<? extends LoadShortModel> collection) {
        return deliveries.addAll(location, collection);
    }

    public boolean addAll(Collection<? extends LoadShortModel> collection) {
        return deliveries.addAll(collection);
    }

    public void clear() {
        deliveries.clear();
    }

    public boolean contains(Object object) {
        return deliveries.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return deliveries.containsAll(collection);
    }

    public LoadShortModel get(int location) {
        return deliveries.get(location);
    }

    public int indexOf(Object object) {
        return deliveries.indexOf(object);
    }

    public boolean isEmpty() {
        return deliveries.isEmpty();
    }

    @Override
    public Iterator<LoadShortModel> iterator() {
        return deliveries.iterator();
    }

    public int lastIndexOf(Object object) {
        return deliveries.lastIndexOf(object);
    }

    public ListIterator<LoadShortModel> listIterator() {
        return deliveries.listIterator();
    }

    public ListIterator<LoadShortModel> listIterator(int location) {
        return deliveries.listIterator(location);
    }

    /**
     * With an int argument this overload removes by position; a boxed Integer goes to
     * remove(Object) instead and removes by equality.
     */
    public LoadShortModel remove(int location) {
        return deliveries.remove(location);
    }

    public boolean remove(Object object) {
        return deliveries.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        return deliveries.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return deliveries.retainAll(collection);
    }

    public LoadShortModel set(int location, LoadShortModel object) {
        return deliveries.set(location, object);
    }

    public int size() {
        return deliveries.size();
    }

    /**
     * With the default ArrayList this is a view backed by deliveries, so a structural change made
     * through the other methods invalidates the view.
     */
    public List<LoadShortModel> subList(int start, int end) {
        return deliveries.subList(start, end);
    }

    public Object[] toArray() {
        return deliveries.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return deliveries.toArray(array);
    }

    @Override
    public String toString() {
        return "DeliveryShortListModel{" +
                "deliveries=" + deliveries +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records each element together with its type, and readList then needs a class
        // loader to rebuild those elements.
        dest.writeList(deliveries);
    }

    public static Creator<LoadShortListModel> CREATOR = new Creator<LoadShortListModel>() {
        @Override
        public LoadShortListModel createFromParcel(Parcel source) {
            return new LoadShortListModel(source);
        }

        @Override
        public LoadShortListModel[] newArray(int size) {
            return new LoadShortListModel[size];
        }
    };

    /**
     * The field initializer runs before this body, so readList appends into an empty ArrayList
     * rather than a null field.
     */
    private LoadShortListModel(Parcel in) {
        in.readList(deliveries, LoadShortModel.class.getClassLoader());
    }

    public LoadShortListModel() {
    }

    /**
     * Returns the live list, not a copy, so the caller's changes are visible through this model.
     */
    public List<LoadShortModel> getDeliveries() {
        return deliveries;
    }

    public void setDeliveries(List<LoadShortModel> deliveries) {
        this.deliveries = deliveries;
    }
}
