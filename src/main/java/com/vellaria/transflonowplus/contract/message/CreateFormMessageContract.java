package com.vellaria.transflonowplus.contract.message;

/**
 * Presenter side of the form message screen.
 */
public interface CreateFormMessageContract {

    interface Presenter {
    }
}
