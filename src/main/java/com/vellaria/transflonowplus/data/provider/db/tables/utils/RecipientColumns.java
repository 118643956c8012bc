package com.vellaria.transflonowplus.data.provider.db.tables.utils;

/**
 * The column that ties a row to its recipient, in every table that holds per-recipient rows.
 */
public interface RecipientColumns {
    String RECIPIENT_ID = "recipient_id_fk";
}
