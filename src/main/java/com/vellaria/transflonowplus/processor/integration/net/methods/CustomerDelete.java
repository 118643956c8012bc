/*
 * DELETE request to the customer integration server, built from path segments and query parameters
 * rather than a JSON payload, with the base connection settings left unchanged.
 */
package com.vellaria.transflonowplus.processor.integration.net.methods;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;

import java.util.Map;

public class CustomerDelete extends CustomerBaseMethod {
    private static final String REQUEST_METHOD = "DELETE";

    public CustomerDelete(CustomerIntegrationModel customerIntegration, Map<String, String> params, String... pathItems) {
        super(customerIntegration, params, pathItems);

        requestMethod = REQUEST_METHOD;
    }
}
