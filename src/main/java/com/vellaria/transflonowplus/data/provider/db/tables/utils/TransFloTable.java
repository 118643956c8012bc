package com.vellaria.transflonowplus.data.provider.db.tables.utils;

/**
 * Base of the table classes. Each table declares its own name, columns and static
 * onCreate/onUpgrade, which TransFloDatabase calls.
 */
public abstract class TransFloTable {
}
