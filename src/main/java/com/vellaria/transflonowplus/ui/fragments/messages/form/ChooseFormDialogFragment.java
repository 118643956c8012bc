/*
 * Shows a dialog listing form messages by their status text and reports the one tapped, together
 * with the workflow step given to getInstance, to the listener set through setmListener. The list
 * and step arrive as arguments; the list is also written to saved state and read back from it on
 * recreation, and the title falls back to a default string resource when no title argument exists.
 * The back key and outside touches do not close the dialog, so it ends through a list tap or the
 * cancel button, and each of those calls the listener. The listener is held only in a field and is
 * not saved.
 */
package com.vellaria.transflonowplus.ui.fragments.messages.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseFormDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys, plus one key for the list kept in saved state.
     */
    private static final String STATUS_MESSAGE_EXTRA = "status_message_extra";
    private static final String TITLE_EXTRA = "title_extra";
    private static final String OPERATION_EXTRA = "operation_extra";
    private static final String STATUS_OUT_STATE = "status_out_state";

    /**
     * Set only through setmListener; nothing restores it after recreation.
     */
    private OnStatusMessageChosenListener mListener;
    /**
     * Entries in display order; a list-view position is used directly as an index into this list.
     */
    private List<FormMessageHelper> status;
    private LoadWorkflowStep mOperation;
    /**
     * -1 read from the arguments marks an absent title and selects the default load-status title.
     */
    private int mTitleResId;

    public static ChooseFormDialogFragment getInstance(
            List<FormMessageHelper> availableStatus, LoadWorkflowStep operation) {
        Bundle args = new Bundle();
        // ensure extra send always array list
        ArrayList<FormMessageHelper> statusMessageList = new ArrayList<>(availableStatus);
        args.putParcelableArrayList(STATUS_MESSAGE_EXTRA, statusMessageList);
        args.putParcelable(OPERATION_EXTRA, operation);
        ChooseFormDialogFragment fragment = new ChooseFormDialogFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read from the arguments on every creation, including recreation.
        mTitleResId = getArguments().getInt(TITLE_EXTRA, -1);
        if (mTitleResId == -1) {
            mTitleResId = R.string.dialog_title_choose_load_status;
        }
        // First creation reads the list and step from the arguments; recreation reads the list
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            status = getArguments().getParcelableArrayList(STATUS_MESSAGE_EXTRA);
            mOperation = getArguments().getParcelable(OPERATION_EXTRA);
        } else {
            status = savedInstanceState.getParcelableArrayList(STATUS_OUT_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is not written, so a later restore reads none back.
        if (status != null) {
            // The field is typed as List, so it is copied into an ArrayList to suit the bundle
            // method.
            outState.putParcelableArrayList(STATUS_OUT_STATE, new ArrayList<>(status));
        }
    }

    public void setmListener(OnStatusMessageChosenListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        ListView listView = new ListView(getActivity());

        // Labels are added in the same order as the status list, so adapter position i shows
        // status.get(i), which onItemClick relies on.
        List<String> list = new ArrayList<>();
        for (FormMessageHelper helper : status) {
            list.add(helper.getStatus());
        }

        listView.setAdapter(new StatusMessageAdapter(getActivity(), list));
        listView.setOnItemClickListener(this);

        // set our custom layout to the dialog
        dialogBuilder
                .setTitle(mTitleResId)
                .setView(listView);
        dialogBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener hears the cancel before the dialog closes.
                mListener.cancelled();
                ChooseFormDialogFragment.this.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(true);

        // consume the back key so the dialog is closed only by a choice or the cancel button
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key code consumes both its press and its release, so
                // neither reaches the dialog's own cancel handling; any other key returns false
                // and is handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
        dialog.setOnKeyListener(onKeyListener);
        // Outside touches are ignored too, leaving a list tap or the cancel button as the only
        // ways to close.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the adapter position, equal to the index in the status list because both were built
        // in one order.
        mListener.onStatusMessageChosen(status.get(i), mOperation);

        // close this dialog
        getDialog().dismiss();
    }

    /**
     * Callbacks for the dialog's outcome: a choice passes the chosen entry and the stored step,
     * and cancelled comes only from the cancel button.
     */
    public interface OnStatusMessageChosenListener {

        void onStatusMessageChosen(FormMessageHelper statusMessage, LoadWorkflowStep operation);

        void cancelled();

    }

    /**
     * Shows each status label in one row layout, reusing recycled rows and caching the text view
     * lookup in each row's tag.
     */
    private static class StatusMessageAdapter extends ArrayAdapter<String> {

        private final LayoutInflater mInflater;

        StatusMessageAdapter(Context context, List<String> objects) {
            super(context, R.layout.list_item_choose_load_status_messages, objects);
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            String msg = getItem(position);

            // Only a new row is inflated; a recycled row already carries the holder set in
            // createView.
            if (convertView == null) {
                convertView = createView(parent);
            }

            ViewHolder holder = ((ViewHolder) convertView.getTag());
            holder.rawLine1.setText(msg);

            return convertView;
        }

        private View createView(ViewGroup parent) {
            // attachToRoot is false because the list view adds the returned row itself.
            View v = mInflater.inflate(R.layout.list_item_choose_load_status_messages, parent,
                    false);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);

            return v;
        }

        /**
         * Caches the row's text view so getView avoids a lookup on every bind.
         */
        private class ViewHolder {
            TextView rawLine1;

            ViewHolder(View v) {
                rawLine1 = (TextView) v.findViewById(R.id.status_message);
            }
        }
    }

}
