package com.vellaria.transflonowplus.data.model.ondemand;

import java.util.List;

/**
 * The on-demand batches of a division: {"batchList": [...]}. It is also the JSON stored in the
 * tod_batch cache table.
 */
public class TODBatchListWrapperObject {
    private List<TODBatchModel> batchList;

    public List<TODBatchModel> getBatchList() {
        return batchList;
    }

    public void setBatchList(List<TODBatchModel> batchList) {
        this.batchList = batchList;
    }
}
