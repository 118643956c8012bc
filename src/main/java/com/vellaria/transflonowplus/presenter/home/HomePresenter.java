package com.vellaria.transflonowplus.presenter.home;

/**
 * Presenter for Home Screen
 */
public class HomePresenter {
}
