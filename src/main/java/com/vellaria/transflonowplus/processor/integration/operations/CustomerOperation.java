/*
 * Base for operations aimed at a recipient's customer integration server. The constructor passes
 * the context to Operation and keeps the integration settings and recipient id as final fields for
 * subclasses to use when building requests.
 */
package com.vellaria.transflonowplus.processor.integration.operations;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

/**
 * Base for requests to a recipient's customer integration server.
 */
public abstract class CustomerOperation<T> extends Operation<T> {

    /**
     * Set once in the constructor. Subclasses pass it to the API call along with recipientId.
     */
    protected final CustomerIntegrationModel customerIntegrationModel;

    protected final String recipientId;

    public CustomerOperation(Context context, CustomerIntegrationModel customerIntegrationModel, String recipientId) {
        super(context);
        this.customerIntegrationModel = customerIntegrationModel;
        this.recipientId = recipientId;
    }
}
