package com.vellaria.transflonowplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class providing methods and classes designed to simplify and advent standard dialogs creation
 */
public class DialogHelper {

    /**
     * Creates dialog with possibility to choose message's type
     * @param fragmentActivity - {@link FragmentActivity} to use as context
     * @param onClickListener - click listener to be invoked when user choose some message type
     * @param kindList - list of suitable message types
     * @param currentKindNum - number of current type in kindList
     * @return - {@link Dialog} ready to be presented
     */
    public static Dialog createPostKindsDialog(FragmentActivity fragmentActivity,
                                               DialogInterface.OnClickListener onClickListener,
                                               List<FormMessageHelper> kindList,
                                               int currentKindNum) {
        // A null or empty kindList produces a dialog with no items.
        List<String> kindTitleList = new ArrayList<>();
        if (kindList != null && kindList.size() > 0) {
            for (FormMessageHelper kind : kindList) {
                kindTitleList.add(kind.getStatus());
            }
        }
        // Because the array is presized to the list size, toArray fills it in place.
        String[] kindArray = new String[kindTitleList.size()];
        kindArray = kindTitleList.toArray(kindArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        // currentKindNum is the checked row, and -1 leaves no row checked. A choice reaches
        // onClickListener at once; OK has no listener and only dismisses the dialog.
        builder.setTitle(R.string.title_choose_type)
                .setSingleChoiceItems(kindArray, currentKindNum, onClickListener)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * Creates dialog with possibilities to choose message's location
     * @param fragmentActivity - {@link FragmentActivity} to use as context
     * @param onClickListener - click listener to be invoked when user choose some message location
     * @return - {@link Dialog} ready to be presented
     */
    public static Dialog createPostLocationDialog(FragmentActivity fragmentActivity,
                                                  DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        // This reuses the type title. Tapping an item reports its index from choose_location_array
        // and closes the dialog.
        builder.setTitle(R.string.title_choose_type)
                .setItems(R.array.choose_location_array, onClickListener);
        return builder.create();
    }

    /**
     * Creates dialog with possibility to choose between status message posting and post linked to specific delivery stream
     * @return - {@link android.support.v4.app.DialogFragment} ready to be shown
     */
    public static DialogFragment createPostTypeChooserDialog() {
        return PostTypeChooserDialog.getInstance();
    }

    /**
     * Interface used by {@link PostTypeChooserDialog} to communicate its user input to host
     */
    public interface OnPostTypeChosenListener {
        /**
         * Invoked when user has chosen delivery stream message creation
         */
        void onDeliveryStreamMessageCreateChosen();

        /**
         * Invoked when user has chosen status message creation
         */
        void onStatusMessageCreateChosen();
    }

    /**
     * Dialog allowing user to choose create a status message or a delivery stream message
     */
    public static class PostTypeChooserDialog extends DialogFragment {

        /** listener that will be called when user has made his choice */
        private OnPostTypeChosenListener mListener;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // The host activity must implement the listener. Otherwise attaching fails with a
                // ClassCastException that names the activity.
                mListener = (OnPostTypeChosenListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnPostTypeChosenListener");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.post_type_array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Indexes follow the order in post_type_array: 0 is a status message and 1 is
                    // a delivery stream message. Any other index is ignored.
                    switch (which) {
                        case 0:
                            mListener.onStatusMessageCreateChosen();
                            break;
                        case 1:
                            mListener.onDeliveryStreamMessageCreateChosen();
                            break;
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }

        /**
         * There are no arguments, so the system can recreate the fragment through its no-argument
         * constructor without losing state.
         */
        static DialogFragment getInstance() {
            return new PostTypeChooserDialog();
        }


    }
}
