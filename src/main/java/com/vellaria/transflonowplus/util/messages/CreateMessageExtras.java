/*
 * Intent extra keys and a request code shared by the messaging screens and MessageIntentBuilder.
 */
package com.vellaria.transflonowplus.util.messages;

import com.vellaria.transflonowplus.data.Chest;

public interface CreateMessageExtras {

    String RECIPIENT_ID_EXTRA = "recipient_id_extra";

    String LOAD_EXTRA = "load_extra";

    String POST_SCAN_OPERATION_EXTRA = "post_scan_operation";

    String WORKFLOW_OPERATION_EXTRA = "workflow_operation_extra";

    String SELECTED_STATUS_MESSAGE_EXTRA = "SELECTED_STATUS_MESSAGE_EXTRA";

    String INTEGRATION_STOP_ID = "INTEGRATION_STOP_ID";

    String INTEGRATION_LEG_ID = "INTEGRATION_LEG_ID";

    /**
     * Built from Chest.getAuthority() at class initialization, so unlike the other keys it is not
     * a compile-time constant.
     */
    String CREATED_MESSAGE_EXTRA = Chest.getAuthority() + "::created_message_extra";

    int CREATE_MESSAGE_REQUEST_CODE = 1000;
}
