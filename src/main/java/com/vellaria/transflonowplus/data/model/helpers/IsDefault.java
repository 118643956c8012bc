package com.vellaria.transflonowplus.data.model.helpers;

/**
 * Implemented by recipients that can be marked as the default.
 */
public interface IsDefault {
    /**
     * @return true if this recipient is a default recipient
     */
    boolean isDefaultRecipient();
}
