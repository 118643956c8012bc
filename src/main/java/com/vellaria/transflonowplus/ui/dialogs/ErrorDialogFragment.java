/*
 * Builds an error alert dialog from a message and an optional title carried in the fragment's
 * arguments Bundle. The getInstance factories fill that Bundle, and onCreateDialog reads it back
 * to build an AlertDialog with a single OK button, using the error_unknown string when no message
 * is given.
 */
package com.vellaria.transflonowplus.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Class for showing error alert dialog
 *
 */
public class ErrorDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE_STRING = "message_string_extra";
    private static final String EXTRA_MESSAGE_TITLE_STRING = "message_title_string_extra";

    /**
     * Stores both strings under fixed keys in the arguments, so onCreateDialog can read them back
     * rather than taking them through a constructor.
     */
    public static ErrorDialogFragment getInstance( final String title, final String message) {
        Bundle extras = new Bundle(1);
        extras.putString(EXTRA_MESSAGE_STRING, message);
        extras.putString(EXTRA_MESSAGE_TITLE_STRING, title);

        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        errorDialogFragment.setArguments(extras);
        return errorDialogFragment;
    }

    /**
     * Leaves the title key out, so getString returns null for it in onCreateDialog.
     */
    public static ErrorDialogFragment getInstance(final String message) {
        Bundle extras = new Bundle(1);
        extras.putString(EXTRA_MESSAGE_STRING, message);

        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        errorDialogFragment.setArguments(extras);
        return errorDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        final Bundle args = getArguments();
        String message = args.getString(EXTRA_MESSAGE_STRING);
        String title = args.getString(EXTRA_MESSAGE_TITLE_STRING);

        // When StringUtils.isEmpty reports the message empty, the dialog shows the generic
        // unknown-error text instead.
        if (StringUtils.isEmpty(message)) {
            message = getString(R.string.error_unknown);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Without a title, no title is set on the builder.
        if(!StringUtils.isEmpty(title))
            builder.setTitle(title);

        builder.setMessage(message);
        // The neutral OK button only dismisses the dialog.
        builder.setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

}
