/*
 * Dialog that lets the user type a doc type by hand and returns it to the host activity through
 * OnDoctypeEnteredListener. Pressing the keyboard's Done action and tapping OK both go through
 * onEntered. onEntered wraps the text in a DocTypeModel with the fixed first argument "MAN" and
 * closes the dialog. Cancel just closes it. The caller must supply a title resource through
 * getInstance.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;

/**
 * Dialog that allows entering a doc type manually
 */
public class EnterDoctypeDialogFragment extends DialogFragment {

    private static final String EXTRA_TITLE = "title_extra";

    private OnDoctypeEnteredListener mListener;
    private int mTitleResId;

    /**
     * Only the Done action submits; returning true consumes it, while other actions return false
     * and keep their default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEntered(v.getText().toString());
                result = true;
            }
            return result;
        }
    };

    public static DialogFragment getInstance(int titleResId) {
        Bundle args = new Bundle(1);
        args.putInt(EXTRA_TITLE, titleResId);
        DialogFragment fragment = new EnterDoctypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        mTitleResId = getArguments().getInt(EXTRA_TITLE, -1);

        // Unlike the doc type chooser, there is no default title, so creating this dialog without
        // getInstance's title argument fails immediately.
        if (mTitleResId == -1) {
            throw new IllegalStateException("Title id can't be -1");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnDoctypeEnteredListener, or attaching throws
            // IllegalArgumentException.
            mListener = (OnDoctypeEnteredListener) activity;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Activity must implement OnDoctypeChosenListener interface");
        }
    }

    private void onEntered(String text) {
        // Without a listener nothing is reported and the dialog stays open.
        if (mListener != null) {
            // The text is passed exactly as typed, so an empty or untrimmed entry is delivered as
            // is.
            DocTypeModel resultModel = new DocTypeModel("MAN", text);
            mListener.onDoctypeEntered(resultModel);
            // The Done-key path has no automatic dismissal, so the dialog is closed here for both
            // paths.
            getDialog().dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Inflated with a null root because the AlertDialog provides the container through
        // setView.
        View manualInputView = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_manual_doctype_input, null);
        final EditText manualDoctypeEditText = (EditText) manualInputView.findViewById(R.id.et_manual_doctype);
        manualDoctypeEditText.setOnEditorActionListener(mEditorActionListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setTitle(activity.getString(mTitleResId))
                .setView(manualInputView)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at click time, so the value reflects the last edit
                        // before OK was tapped.
                        onEntered(manualDoctypeEditText.getText().toString());
                    }
                })
                // Cancel only closes the dialog; the listener is not called.
                .setNegativeButton(R.string.label_cancel, null);
        return builder.create();
    }

    public interface OnDoctypeEnteredListener {
        /**
         * Triggered when doc type was entered manually
         * @param doctype entered document type object
         */
        void onDoctypeEntered(DocTypeModel doctype);
    }
}
