/*
 * Shows an alert with a message, an optional title and a single neutral button that only dismisses
 * it. getInstance packs the three texts into the fragment arguments, and onCreateDialog reads them
 * back each time the dialog is built.
 */
package com.vellaria.transflonowplus.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Class for showing an information dialog with an optional title and one dismissing button.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Argument keys; the factory and onCreateDialog both use these constants, so the texts survive
     * the round trip.
     */
    private static final String EXTRA_MESSAGE_STRING = "message_string_extra";
    private static final String EXTRA_MESSAGE_TITLE_STRING = "message_title_string_extra";
    private static final String EXTRA_BUTTON_TEXT_STRING = "button_text_string_extra";

    /**
     * Any of the three texts may be null. They are stored as fragment arguments, so the dialog
     * can rebuild itself when the framework recreates it.
     */
    public static MessageDialogFragment getInstance(final String title, final String message, final String buttonText) {
        // The bundle is sized for the three texts it holds.
        Bundle extras = new Bundle(3);
        extras.putString(EXTRA_MESSAGE_TITLE_STRING, title);
        extras.putString(EXTRA_MESSAGE_STRING, message);
        extras.putString(EXTRA_BUTTON_TEXT_STRING, buttonText);

        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.setArguments(extras);
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String title = args.getString(EXTRA_MESSAGE_TITLE_STRING);
        String message = args.getString(EXTRA_MESSAGE_STRING);
        String buttonText = args.getString(EXTRA_BUTTON_TEXT_STRING);

        // An empty button text falls back to the OK label, so the button is never shown without a
        // caption.
        if (StringUtils.isEmpty(buttonText)) {
            buttonText = getString(R.string.label_ok);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Without a title the builder is given none, so the dialog has no title area rather than
        // an empty one.
        if (!StringUtils.isEmpty(title))
            builder.setTitle(title);

        builder.setMessage(message);
        // The button does nothing but dismiss; no result goes back to the caller.
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
