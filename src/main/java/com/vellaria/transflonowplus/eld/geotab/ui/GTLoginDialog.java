/*
 * Login dialog for Geotab credentials, with the email field prefilled from a default value and an
 * optional title and footer. The buttons are first added with empty handlers. In onStart their
 * view-level listeners are replaced, so a click no longer closes the dialog on its own. Login
 * checks that both fields are filled, passes them to the listener and then dismisses. Close only
 * notifies the listener. Back and outside touches cannot cancel the dialog, so the listener
 * decides how the user leaves.
 */
package com.vellaria.transflonowplus.eld.geotab.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;

public class GTLoginDialog extends AlertDialog {

    private TextView mTitle;

    private TextView mFooter;

    private EditText mEmail;

    private EditText mPassword;

    private LoginDialogListener mListener;

    protected GTLoginDialog(Context context, final String title, final String footer, String defaultUsername, LoginDialogListener listener) {
        super(context);

        mListener = listener;

        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.gt_login_layout, null);

        mEmail = (EditText) view.findViewById(R.id.username);
        mEmail.setText(defaultUsername);

        mPassword = (EditText) view.findViewById(R.id.password);

        // A null or empty title leaves the layout's view untouched and mTitle unset. The footer
        // below follows the same rule.
        if(!TextUtils.isEmpty(title)) {
            mTitle = (TextView) view.findViewById(R.id.tv_login_form_title);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        if(!TextUtils.isEmpty(footer)) {
            mFooter = (TextView) view.findViewById(R.id.tv_login_form_footer);
            mFooter.setVisibility(View.VISIBLE);
            mFooter.setText(footer);
        }

        // Registering a handler creates the button. AlertDialog's own handling would dismiss the
        // dialog after any click, so onStart later takes over the button's click directly.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.gt_login_btn),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overriding default click behavior.
                    }
                });

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.label_close),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overriding default click behavior.
                    }
                });

        setView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getButton only returns the buttons once the dialog has been created, which has happened
        // by onStart. That is why the overrides are installed here and not in the constructor.
        overrideOnClickListener();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public EditText getEmail() {
        return mEmail;
    }

    public EditText getPassword() {
        return mPassword;
    }

    private void overrideOnClickListener() {
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = mEmail.getText().toString();
                String password = mPassword.getText().toString();
                // The email is checked first, so an empty email hides whether the password is also
                // empty. On either error the dialog stays open.
                if(TextUtils.isEmpty(username)) {
                    mEmail.setError(getContext().getString(R.string.gt_login_email_empty_error));
                } else if (TextUtils.isEmpty(password)) {
                    mPassword.setError(getContext().getString(R.string.gt_login_password_empty_error));
                } else {
                    if (mListener != null) {
                        mListener.onLogin(username, password);
                    }

                    // Dismisses only after the listener has received the credentials.
                    dismiss();
                }
            }
        });

        // Close does not dismiss the dialog itself. Whatever happens next is up to the listener.
        getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    /**
     * Package-private, so only classes in this package can supply a listener.
     */
    interface  LoginDialogListener {
        void onLogin(String username, String password);
        void onDismiss();
    }
}
