package com.vellaria.transflonowplus.data.model.recipients;

/**
 * Response to a recipient field validation. An empty error means the fields are valid.
 */
public class RecipientValidationResponseModel {
    private String error;

    public String getError() {
        return error;
    }
}
