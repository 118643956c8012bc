/*
 * Shows a confirmation dialog with the message given to getInstance and reports the button choice
 * to a listener: true for proceed, false for cancel. The text travels in the fragment arguments,
 * so onCreate reads it again after recreation. setmListener must be called before a button is
 * pressed.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.vellaria.transflonowplus.R;

public class ConfirmationDialogFragment extends DialogFragment{

    //extras
    public static final String CONFIRMATION_TEXT_EXTRA = "confirmation_text_extra";


    private String confirmationText;

    /**
     * A plain field, so a recreated fragment has no listener until setmListener is called again.
     */
    private ConfirmationListener mListener;
    public interface ConfirmationListener {
	void OnConfirmation(boolean res);
    }
    
    public static ConfirmationDialogFragment getInstance(String text) {
        Bundle args = new Bundle();
        args.putString(CONFIRMATION_TEXT_EXTRA, text);
        ConfirmationDialogFragment newFragment = new ConfirmationDialogFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    public void setmListener(ConfirmationListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmationText = getArguments().getString(CONFIRMATION_TEXT_EXTRA);
        
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        // Back press cancels the dialog without calling the listener, because only the two buttons
        // report a choice.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_confirmation)
                .setMessage(confirmationText)
                .setCancelable(true)
                .setPositiveButton(R.string.label_proceed, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.OnConfirmation(true);
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
			mListener.OnConfirmation(false);
                        dialog.dismiss();
                    }
                }).create();
        // Touches outside don't dismiss the dialog, so the user must pick a button or press back.
        alertDialog.setCanceledOnTouchOutside(false);
        // Asks for the soft keyboard to be shown whenever the dialog window gains focus.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return alertDialog;
    }
}
