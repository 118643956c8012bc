package com.vellaria.transflonowplus.data.model.migration;

import com.vellaria.transflonowplus.data.model.recipients.RecipientModel;
import com.vellaria.transflonowplus.data.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server hands over when a user migrates from the legacy app: the user and the
 * recipients the user was registered with.
 */
public class MigrationConfigModel {
    private UserModel user;
    private List<RecipientModel> recipients = new ArrayList<>();

    public UserModel getUser() {
        return user;
    }

    /**
     * Never null; a response without recipients gives an empty list.
     */
    public List<RecipientModel> getRecipients() {
        if (recipients == null)
            recipients = new ArrayList<>();
        return recipients;
    }
}
