package com.vellaria.transflonowplus.data.provider.db.tables.utils;

import com.vellaria.transflonowplus.data.provider.TransFloContract;

/**
 * Column names of a table that stores field definitions: those of the contract.
 */
public interface FieldColumns extends TransFloContract.RowsField {
}
