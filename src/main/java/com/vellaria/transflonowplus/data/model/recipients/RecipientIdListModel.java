package com.vellaria.transflonowplus.data.model.recipients;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the config request: the ids of the recipients the user is registered with.
 */
public class RecipientIdListModel {
    private List<String> recipients = new ArrayList<>();

    public List<String> getRecipients() {
        return recipients;
    }
}
