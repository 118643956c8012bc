package com.vellaria.transflonowplus.ui.activities.uploads;

import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;

/**
 * A fragment placed by a {@link BaseUploadsActivity} that holds the batch being built.
 */
public interface UploadsFragment {

    /**
     * Returns the batch with the parts collected so far for the given upload type.
     */
    BatchHelper getBatch(String uploadType);

    /**
     * Replaces the batch, e.g. with the one a later upload step returned.
     */
    void setBatch(BatchHelper batch);

    /**
     * True once the fragment holds any data.
     */
    boolean hasData();
}
