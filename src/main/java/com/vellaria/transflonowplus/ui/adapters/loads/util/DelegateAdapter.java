/*
 * Base class for the per-type row builders: the defaults return -1 and null, and the five-argument
 * getView drops the last-row flag and forwards to the four-argument one, so subclasses may
 * override either.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegateAdapter {



    protected int getLayoutResourceId() {
        return -1;
    }

    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object) {
        return null;
    }

    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object object, boolean lastElement) {
        return getView(convertView, parent, inflater, object);
    }

}
