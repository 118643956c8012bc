/*
 * Dialog that lists doc types and reports the tapped one to the host activity through
 * OnDoctypeChosenListener, then closes. The list arrives in the arguments and is restored from
 * saved state after recreation. When ExternalIntegrationHelper supplies scheme or required doc
 * types, matching entries are cloned, flagged as required, moved to the top and shown with a "* "
 * prefix.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents dialog for choosing a doc type
 */
public class ChooseDoctypeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Key for the list in the creation arguments; DOCTYPES_OUT_STATE is the separate key used when
     * saving instance state.
     */
    private static final String DOCTYPES_EXTRA = "doctypes_extra";
    private static final String DOCTYPES_OUT_STATE = "doctypes_out_state";
    private static final String TITLE_EXTRA = "title_extra";

    private List<DocTypeModel> mDoctypes;
    private OnDoctypeChosenListener mListener;
    private int mTitleResId;

    /**
     * Simple construction method for creating dialog instance.
     * @param availableDoctypes list of doctypes for assembling the proper list
     * @return dialog instance
     */
    public static DialogFragment getInstance(List<DocTypeModel> availableDoctypes) {
        Bundle args = new Bundle();
        // The cast needs the caller's list to be an ArrayList at runtime, otherwise
        // ClassCastException is thrown here.
        args.putParcelableArrayList(DOCTYPES_EXTRA, (ArrayList<? extends Parcelable>) availableDoctypes);
        DialogFragment result = new ChooseDoctypeDialogFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * Simple construction method for creating dialog instance.
     * @param availableDoctypes list of doctypes for assembling the proper list
     * @param titleResId title string resource id to be shown on the dialog
     * @return dialog instance
     */
    public static DialogFragment getInstance(List<DocTypeModel> availableDoctypes, int titleResId) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(DOCTYPES_EXTRA, (ArrayList<? extends Parcelable>) availableDoctypes);
        args.putInt(TITLE_EXTRA, titleResId);
        DialogFragment result = new ChooseDoctypeDialogFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        // This overload-free path treats -1 as "no title given", which is what the one-argument
        // getInstance produces, and falls back to the default title.
        mTitleResId = getArguments().getInt(TITLE_EXTRA, -1);

        if (mTitleResId == -1) {
            mTitleResId = R.string.dialog_title_choose_doctype;
        }

        // After recreation the saved list is used, which may already be the reordered, flagged
        // list built in onCreateDialog.
        if (savedInstanceState == null) {
            mDoctypes = getArguments().getParcelableArrayList(DOCTYPES_EXTRA);
        } else {
            mDoctypes = savedInstanceState.getParcelableArrayList(DOCTYPES_OUT_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDoctypes != null) {
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            outState.putParcelableArrayList(DOCTYPES_OUT_STATE, new ArrayList<DocTypeModel>(mDoctypes));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnDoctypeChosenListener; otherwise attaching fails
            // with IllegalArgumentException.
            mListener = (OnDoctypeChosenListener) activity;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Activity must implement OnDoctypeChosenListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<DocTypeModel> requireDocTypes = new ArrayList<>();

        // Scheme doc types take precedence; required doc types are used only when there are no
        // scheme ones, and with neither the list is shown unchanged.
        if (ExternalIntegrationHelper.getSchemeDocTypes().size() > 0) {
            requireDocTypes = ExternalIntegrationHelper.getSchemeDocTypes();
        } else if (ExternalIntegrationHelper.getRequiredDocTypes().size() > 0) {
            requireDocTypes = ExternalIntegrationHelper.getRequiredDocTypes();
        }

        if (requireDocTypes.size() > 0) {
            List<DocTypeModel> required = new ArrayList<>();
            List<DocTypeModel> others = new ArrayList<>();
            for (DocTypeModel model : mDoctypes) {
                // Membership is decided by List.contains, that is, by DocTypeModel's equals.
                if (requireDocTypes.contains(model)) {
                    // The required flag is set on a clone rather than on the model taken from the
                    // argument list.
                    DocTypeModel clone = model.clone();
                    clone.setRequired(true);
                    required.add(clone);
                } else {
                    DocTypeModel clone = model.clone();
                    clone.setRequired(false);
                    others.add(clone);
                }
            }
            // Required entries come first, each group keeping its original order; for example [A,
            // B, C] with C required becomes [C*, A, B].
            mDoctypes = new ArrayList<>();
            mDoctypes.addAll(required);
            mDoctypes.addAll(others);
        }

        ListView lvDoctypes = new ListView(getActivity());
        lvDoctypes.setAdapter(new DoctypesAdapter(getActivity(), mDoctypes));
        lvDoctypes.setOnItemClickListener(this);

        builder
                .setTitle(mTitleResId)
                .setView(lvDoctypes);

        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog does not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDoctypes, the same list the adapter displays, so the reordered
        // list maps taps correctly.
        mListener.onDoctypeChosen(mDoctypes.get(position));
        getDialog().dismiss();
    }

    private static class DoctypesAdapter extends ArrayAdapter<DocTypeModel> {

        private final LayoutInflater mInflater;

        public DoctypesAdapter(Context context, List<DocTypeModel> objects) {
            super(context, R.layout.list_item_choose_doctype, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DocTypeModel model = getItem(position);
            // A new row is inflated for every call. A required entry shows its id with a "* "
            // prefix, so id X appears as "* X".
            View view = mInflater.inflate(R.layout.list_item_choose_doctype, parent, false);
            if (model.isRequired()) {
                ((TextView) view.findViewById(R.id.tv_doctype_type)).setText("* " + model.getId());
                ((TextView) view.findViewById(R.id.tv_doctype_name)).setText(model.getName());
            }
            else {
                ((TextView) view.findViewById(R.id.tv_doctype_type)).setText(model.getId());
                ((TextView) view.findViewById(R.id.tv_doctype_name)).setText(model.getName());
            }
            return view;
        }
    }

    /**
     * Host activities of this dialog implement this to receive the tapped doc type.
     */
    public interface OnDoctypeChosenListener {
        void onDoctypeChosen(DocTypeModel doctype);
    }
}
