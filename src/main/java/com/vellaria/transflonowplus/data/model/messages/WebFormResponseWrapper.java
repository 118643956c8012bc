package com.vellaria.transflonowplus.data.model.messages;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.List;

/**
 * What a web form page submits: {"metafields": [{"id": ..., "value": ...}, ...]}.
 */
public class WebFormResponseWrapper {
    private List<IdValueModel> metafields;

    public List<IdValueModel> getMetafields() {
        return metafields;
    }
}
