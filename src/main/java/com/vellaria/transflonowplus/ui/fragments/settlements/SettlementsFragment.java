/*
 * Reuses the notifications list screen for settlements. Its loader queries the settlements URI for
 * the active recipient's rows, newest notificationId first. It also adds the alerts/messages/home
 * icons to the hosting activity and sets a settlements-specific empty-list text once the view
 * exists.
 */
package com.vellaria.transflonowplus.ui.fragments.settlements;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.ui.fragments.notifications.NotificationsFragment;

public class SettlementsFragment extends NotificationsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().addAlertsMessagesHomeIcons();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri roomUri = TransFloContract.Notifications.getSettlementsUri();
        // The selection has one bound argument, the active recipient's id, so only that
        // recipient's settlement rows are loaded.
        return new CursorLoader(getActivity(),
                roomUri, TransFloContract.Notifications.PROJECTION, "recipientId=?",
                new String[]{Chest.getRecipientActived(getActivity()).getRecipientId()},
                "notificationId DESC");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // This runs after super.onViewCreated, so the base view setup is done before the empty
        // text replaces the inherited one.
        setEmptyText(getString(R.string.label_empty_settlements));
    }
}
