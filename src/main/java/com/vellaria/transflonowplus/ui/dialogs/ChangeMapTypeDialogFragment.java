/*
 * Builds a single-choice dialog of map types with the stored type preselected. Tapping an entry
 * stores the matching GoogleMap constant and closes the dialog; this class applies nothing to a
 * map itself.
 */
package com.vellaria.transflonowplus.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;

/**
 * Class for choosing the map type. The choice is saved under Chest.RegistrationInfo.MAP_TYPE;
 * the map fragments listen for that key and apply it.
 */
public class ChangeMapTypeDialogFragment extends DialogFragment {

    /**
     * Map types in the order of R.array.labels_map_types.
     */
    private static final int[] MAP_TYPES = {
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_HYBRID
    };

    public static ChangeMapTypeDialogFragment getInstance() {
        return new ChangeMapTypeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays at the first entry, normal, when the stored type matches none of MAP_TYPES.
        int checkedItem = 0;
        int currentType = Chest.RegistrationInfo.getMapType();
        // The stored value is a GoogleMap constant, so it is mapped back to its list index; for
        // example, MAP_TYPE_TERRAIN gives index 2.
        for (int i = 0; i < MAP_TYPES.length; i++) {
            if (MAP_TYPES[i] == currentType) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_change_map_type);
        builder.setSingleChoiceItems(R.array.labels_map_types, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index and indexes MAP_TYPES directly, which relies on the
                // label array keeping the same order.
                Chest.RegistrationInfo.setMapType(MAP_TYPES[which]);
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
