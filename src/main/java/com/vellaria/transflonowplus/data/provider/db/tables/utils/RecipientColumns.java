package com.vellaria.transflonowplus.data.provider.db.tables.utils;

import com.vellaria.transflonowplus.data.provider.TransFloContract;

/**
 * The column that ties a row to its recipient, in every table that holds per-recipient rows: the
 * contract's.
 */
public interface RecipientColumns extends TransFloContract.RowsRecipientFK {
}
