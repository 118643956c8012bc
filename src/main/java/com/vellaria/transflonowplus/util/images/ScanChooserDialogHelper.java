/*
 * Shows a scan chooser for a short load, with entries supplied by the load's recipient, and
 * reports the choice to the hosting activity through ScanChooserListener. onAttach reads the load
 * from the arguments, looks up its recipient through Chest and keeps the activity as context.
 * onCreateDialog builds the titled list only when both the load and the recipient exist; otherwise
 * only a Done button appears. A boolean flag in Chest selects the scan or scan-more title and is
 * removed when Done is pressed.
 */
package com.vellaria.transflonowplus.util.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.util.LogUtils;

public class ScanChooserDialogHelper {

    /**
     * photoScan receives the raw list position of the tapped entry.
     */
    public interface ScanChooserListener<T> {

        public void docScan(T item);

        public void photoScan(int i, T item);

        public void onCancel();
    }

    public static ScanChooserDialog createChooserDialog(LoadShortModel load) {

        return ScanChooserDialog.getInstance(load);
    }

    public static class ScanChooserDialog extends DialogFragment {

        /**
         * Kept from onAttach for the layout inflater in onCreateDialog, so onAttach must run
         * first.
         */
        private Context mContext;

        private static final String TAG = LogUtils.makeLogTag(ScanChooserDialog.class);

        private static final int SCAN_WITH = 0;

        private String dialogTitle;

        private static String EXTRA_LOAD = "extra_load";

        private LoadShortModel mLoad;

        private RecipientHelper recipient;

        private ScanChooserListener mListener;

        @Override
        public void onAttach(Activity activity) {

            super.onAttach(activity);

            try {
                mLoad = getArguments().getParcelable(EXTRA_LOAD);
                mListener = (ScanChooserListener) activity;

                // Keeps a title already on the field, otherwise loads the default string.
                dialogTitle = dialogTitle != null ? dialogTitle : activity.getResources()
                        .getString(R.string.dialog_title_need_a_sign);

                // Found by the load's recipient id; with no load it stays null and the dialog
                // shows no list.
                if (mLoad != null) {
                    recipient = Chest.getUserHelper(activity).getRecipient(mLoad.getRecipientId());
                }

                mContext = activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement ImageChooserListener");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String[] items;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (mLoad != null && recipient != null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogTitle = inflater.inflate(R.layout.layout_dialog_title_with_subtitle,
                        null);
                TextView title = (TextView) dialogTitle.findViewById(R.id.dialog_title_text);

                // check if there is a further scanning dialog confirmation
                boolean isDone = Chest.contains("::load_scanning_dialog_confirmation")
                        && Chest.getBoolean("::load_scanning_dialog_confirmation", false);
                // The scan-more title appears only when the flag is stored and true; otherwise the
                // flag is written as false and the plain scan label is used.
                if (isDone)
                    title.setText(getString(R.string.label_home_scan_more));
                else {
                    Chest.putBoolean("::load_scanning_dialog_confirmation", false);
                    title.setText(getString(R.string.label_home_scan));
                }
                builder.setCustomTitle(dialogTitle);

                // Position 0 is the document scan and every later position is a photo scan.
                items = recipient.getUploadsNameforLoadEvents(getActivity());

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case SCAN_WITH:
                                mListener.docScan(mLoad);
                                break;
                            default:
                                // Passes the position itself, so tapping the third entry calls
                                // photoScan(2, load).
                                mListener.photoScan(which, mLoad);
                                break;
                        }
                    }
                });
            }

            AlertDialog create = builder.setNegativeButton(R.string.action_done,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Removing the flag makes the next dialog start from the plain scan
                            // title until a true value is stored again.
                            Chest.delete("::load_scanning_dialog_confirmation");
                            mListener.onCancel();
                        }
                    }).create();

            create.setOnCancelListener(this);
            create.setCanceledOnTouchOutside(false);

            return create;
        }

        /**
         * Unlike the Done button, a back-key cancel reports onCancel but leaves the flag in Chest.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

            super.onCancel(dialog);
            LogUtils.LOGD(TAG, "onCancel");
            mListener.onCancel();
        }

        /**
         * The dialog must come from here so that onAttach finds EXTRA_LOAD in the arguments.
         */
        public static ScanChooserDialog getInstance(LoadShortModel load) {

            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_LOAD, load);

            ScanChooserDialog fr = new ScanChooserDialog();
            fr.setArguments(extras);
            return fr;
        }
    }
}
