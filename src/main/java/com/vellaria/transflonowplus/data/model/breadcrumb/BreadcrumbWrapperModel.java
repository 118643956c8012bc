package com.vellaria.transflonowplus.data.model.breadcrumb;

import java.util.List;

/**
 * Body of the breadcrumbs request: the positions recorded for one recipient.
 */
public class BreadcrumbWrapperModel {
    private String recipientId;
    private List<BreadcrumbModel> items;

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setItems(List<BreadcrumbModel> items) {
        this.items = items;
    }
}
