/*
 * Shows a profile menu: the stored user's name, email and recipient count, plus rows that each
 * open another screen. onCreateView inflates the layout, looks up the text views, wires row clicks
 * and tints the icons. onStart then reloads the user through ProviderHelper and fills the text, so
 * bindFields depends on the views found earlier. onClick matches the tapped row's id and starts
 * the matching activity, passing the user along for the edit and recipients screens.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.ui.activities.breadcrumb.BreadcrumbActivity;
import com.vellaria.transflonowplus.ui.activities.profile.EditProfileActivity;
import com.vellaria.transflonowplus.ui.activities.profile.LoyaltyActivity;
import com.vellaria.transflonowplus.ui.activities.profile.RecipientsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.SettingsActivity;
import com.vellaria.transflonowplus.ui.activities.registration.LicenseAgreementActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    private TextView mProfileName;
    private TextView mProfileEmail;
    private TextView mProfileRecipientsCounter;

    /**
     * Replaced in every onStart, and passed as the "user_model_extra" extra when starting screens.
     */
    private UserHelper mUserHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        mProfileName = (TextView) rootView.findViewById(R.id.tv_my_profile_name);
        mProfileEmail = (TextView) rootView.findViewById(R.id.tv_my_profile_email);
        mProfileRecipientsCounter = (TextView) rootView.findViewById(R.id.tv_my_profile_recipients_counter);

        View editProfile = rootView.findViewById(R.id.rl_my_profile_edit_profile);
        editProfile.setOnClickListener(this);
        View settings = rootView.findViewById(R.id.rl_my_profile_settings);
        settings.setOnClickListener(this);
        View recipients = rootView.findViewById(R.id.rl_my_profile_recipients);
        recipients.setOnClickListener(this);
        View loyalty = rootView.findViewById(R.id.rl_my_profile_loyalty);
        // The loyalty row is hidden and gets no click listener.
        loyalty.setVisibility(View.GONE);
        View breadCrumb = rootView.findViewById(R.id.rl_breadcrumbs);
        // The breadcrumb row stays visible and clickable only outside release builds and only when
        // some stored recipient has breadcrumbs; otherwise it is removed from the layout.
        if (!isReleaseBuild() && Chest.getUserHelper(getContext()).isThereAnyRecipientsWithBreadcrumbs()) {
            breadCrumb.setOnClickListener(this);
        } else {
            breadCrumb.setVisibility(View.GONE);
        }
        View license = rootView.findViewById(R.id.rl_my_profile_license);
        license.setOnClickListener(this);

        colorLayoutIcons(rootView);

        return rootView;
    }

    private void bindFields() {
        // Requires onCreateView to have assigned the text views and onStart to have set
        // mUserHelper.
        mProfileName.setText(mUserHelper.getFullName());
        mProfileEmail.setText(mUserHelper.getEmail());
        // The counter shows the list size as text; three recipients display "3".
        mProfileRecipientsCounter.setText(String.valueOf(mUserHelper.getRecipients().size()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading on each start means data changed while another screen was on top is shown when
        // the user comes back.
        ProviderHelper providerHelper = ProviderHelper.getInstance(getActivity().getApplicationContext());
        mUserHelper = providerHelper.restoreUser();
        bindFields();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_profile_edit_profile:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // The edit and recipients screens both get the current user under the key
                // "user_model_extra".
                intent.putExtra("user_model_extra", mUserHelper);
                startActivity(intent);
                break;
            case R.id.rl_my_profile_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.rl_my_profile_recipients:
                intent = new Intent(getActivity(), RecipientsActivity.class);
                intent.putExtra("user_model_extra", mUserHelper);
                startActivity(intent);
                break;
            case R.id.rl_my_profile_loyalty:
                startActivity(new Intent(getActivity(), LoyaltyActivity.class));
                break;
            case R.id.rl_my_profile_license:
                Intent licenseAgreementIntent = new Intent(getActivity(), LicenseAgreementActivity.class);
                // The license screen is opened with the "just_show" extra set to true.
                licenseAgreementIntent.putExtra("just_show", true);
                startActivity(licenseAgreementIntent);
                break;
            case R.id.rl_breadcrumbs:
                startActivity(new Intent(getActivity(), BreadcrumbActivity.class));
                break;
            // Taps on any other view do nothing.
            default:
                break;
        }
    }

    /**
     * Tints each menu icon with the primary color; an icon missing from the layout is skipped by
     * the null checks, so it does not fail.
     */
    void colorLayoutIcons(View parentView) {

        ImageView image = (ImageView) parentView.findViewById(R.id.iv_internal_profile);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }

        image = (ImageView) parentView.findViewById(R.id.iv_internal_settings);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }

        image = (ImageView) parentView.findViewById(R.id.iv_internal_recipients);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }

        image = (ImageView) parentView.findViewById(R.id.iv_internal_loyalty);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }

        image = (ImageView) parentView.findViewById(R.id.iv_internal_license);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }

        image = (ImageView) parentView.findViewById(R.id.iv_breadcrumb_icon);
        if (image != null) {
            image.setColorFilter(parentView.getResources().getColor(R.color.primary));
        }
    }
}
