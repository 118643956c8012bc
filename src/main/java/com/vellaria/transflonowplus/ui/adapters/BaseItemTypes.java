package com.vellaria.transflonowplus.ui.adapters;

/**
 * Common parent of the item-type interfaces of the delegating adapters.
 */
public interface BaseItemTypes {
}
