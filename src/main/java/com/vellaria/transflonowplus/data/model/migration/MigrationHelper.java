package com.vellaria.transflonowplus.data.model.migration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientModel;
import com.vellaria.transflonowplus.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for moving a user and their recipients over from the legacy app.
 */
public class MigrationHelper {

    /** The link used to open the legacy application */
    private static final String LEGACY_APP_URL = "transflomobilemigration://";

    /**
     * Get the user registration object from the given migration model
     * @param context The application context
     * @param configModel The migration model to get the user from
     * @return A populated UserHelper object
     */
    public static UserHelper GetUserRegistrationFromMigrationModel(Context context, MigrationConfigModel configModel) {
        UserHelper userHelper;
        List<String> recipientIds = new ArrayList<>();
        // The stored id list is cleared here and rewritten below, so afterwards it holds only the
        // recipients this call added. With no new recipients it ends up empty.
        Chest.delete(Chest.RegistrationInfo.MIGRATED_RECIPIENT_ID_LIST);

        // Already registered: keep the existing user and add only recipients it does not already
        // have, marked as non-default.
        if (Chest.RegistrationInfo.isRegistrationSend()) {
            // We are currently logged in, just update the recipient list
            userHelper = Chest.getUserHelper(context);
            for (RecipientModel recipient : configModel.getRecipients()) {
                if (userHelper.getRecipient(recipient.getRecipientId()) == null) {
                    recipient.setDefault(false);
                    userHelper.addRecipient(recipient);
                    recipientIds.add(recipient.getRecipientId());
                }
            }
        } else {
            //We have not yet logged in, we need to build the session
            userHelper = new UserHelper();
            userHelper.setEmail(configModel.getUser().getEmail());
            userHelper.setFirstName(configModel.getUser().getFirstName());
            userHelper.setLastName(configModel.getUser().getLastName());
            userHelper.setPhone(configModel.getUser().getPhone());

            for (RecipientModel recipient : configModel.getRecipients()) {
                userHelper.addRecipient(recipient);
                recipientIds.add(recipient.getRecipientId());
            }
        }
        Chest.putListString(Chest.RegistrationInfo.MIGRATED_RECIPIENT_ID_LIST, recipientIds);

        return userHelper;
    }

    /**
     * Get the intent needed to start the transfer from the legacy app
     * @return An Intent that can be used to start the transfer
     */
    public static Intent getIntentToStarTransfer() {
        return IntentUtil.buildApplicationLinkIntent(LEGACY_APP_URL);
    }

    /**
     * Check to be sure there is data to transfer from the legacy app
     * @param context The context of the current app
     * @return True if there is data to transfer, false otherwise
     */
    public static boolean isDataToTransferFromLegacyApp(Context context) {
        Intent checkIntent = getIntentToStarTransfer();
        // True when some activity resolves the legacy link. This checks that a handler for the
        // link is installed; it does not look at the data itself.
        return context.getPackageManager().resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
