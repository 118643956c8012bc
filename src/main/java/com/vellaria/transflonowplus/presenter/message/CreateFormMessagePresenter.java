/*
 * Declares the contract's presenter role with no members of its own.
 */
package com.vellaria.transflonowplus.presenter.message;

import com.vellaria.transflonowplus.contract.message.CreateFormMessageContract;

public class CreateFormMessagePresenter implements CreateFormMessageContract.Presenter {
}
