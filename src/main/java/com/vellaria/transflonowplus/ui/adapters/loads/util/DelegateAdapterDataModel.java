package com.vellaria.transflonowplus.ui.adapters.loads.util;

/**
 * A row of a BaseDelegetableAdapter: its type picks the delegate adapter that draws it.
 */
public interface DelegateAdapterDataModel<T> {

    int getType();

    T getData();
}
