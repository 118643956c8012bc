package com.vellaria.transflonowplus.ui.adapters.loads.delegates;

/**
 * Common parent of the item-type holders of the loads delegating adapters.
 */
public class ItemTypes {
}
