package com.vellaria.transflonowplus.data.model;

/**
 * Response to a registration request. An empty error means the registration was accepted, and the
 * authorization token then becomes the stored password.
 */
public class RegistrationModel {
    private String error;
    private String authorizationToken;
    private boolean emailConfirmationRequired;

    public String getError() {
        return error;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public boolean isEmailConfirmationRequired() {
        return emailConfirmationRequired;
    }
}
