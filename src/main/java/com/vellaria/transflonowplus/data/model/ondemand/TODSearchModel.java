package com.vellaria.transflonowplus.data.model.ondemand;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an on-demand batch search: the recipient, its remote delivery division and the search
 * field values.
 */
public class TODSearchModel {
    private String recipientId;
    private String remoteDeliveryDivisionId;
    private List<IdValueModel> fields = new ArrayList<>();

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRemoteDeliveryDivisionId(String remoteDeliveryDivisionId) {
        this.remoteDeliveryDivisionId = remoteDeliveryDivisionId;
    }

    public void addField(IdValueModel field) {
        this.fields.add(field);
    }
}
