/*
 * Declares the presenter and view sides of the web-based duty-status screen: the presenter handles
 * login, logout, URL storage, listener registration and launch intents, and the view shows
 * progress, errors and the login dialog, loads URLs and manages browser state.
 */
package com.vellaria.transflonowplus.eld.geotab;

import android.content.Intent;

public interface GeotabContract {
    interface GTPresenter {
        void authenticateUser(String username, String password);

        void storeLastUrl(String lastUrl);

        void registerListeners();

        void removeAllListeners();

        void logoutUser();

        void checkActivityLaunch(Intent intent);
    }

    interface GTView {

        void showProgressDialog(int message);

        void showError(int error);

        void showAuthenticationDialog();

        void loadUrl(String url, boolean reload);

        void restartActivity(Intent intent);

        void cleanBrowserData();

        void injectJSInterface(Object jsInterface);

        void onUnauthorizedCredentials();

        void refreshView();
    }
}
