/*
 * Builds the home-screen list menu for the active recipient from a menu configuration, which comes
 * either from a parcelable fragment argument or from the recipient itself. onViewCreated creates
 * the adapter over a list owned by the fragment, and onStart later resolves the recipient and
 * configuration and calls BuildMenu, which clears and refills that same list and then notifies the
 * adapter. With no active recipient, onStart opens the division chooser and builds nothing. When a
 * stored validation message is present, onStart shows a dialog that cannot be cancelled; the edit
 * screen's result under request code 3000 dismisses it. A tap on a row either starts that row's
 * intent or shows its dialog message.
 */
package com.vellaria.transflonowplus.ui.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuConfigModel;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuItemConfigModel;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuItemStyleAttributeModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.ui.activities.home.ChooseDivisionActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.profile.EditRecipientFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.MyProfileActivity;
import com.vellaria.transflonowplus.ui.adapters.home.HomeDelegatingAdapter;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.AdditionalOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.IconAndTextDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.LogoImageDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.LogoTextDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorDialogOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsWithBadgeDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsWithCounterDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.ThumbnailAndDescriptionItemDelegate;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.ui.helpers.MenuItemHelper;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.util.features.MobileFeatureFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends BaseListFragment {

    private static final String TAG = Log.getNormalizedTag(HomeFragment.class);

    /**
     * Argument key for a MenuConfigModel; when it is present and has a non-empty title, that title
     * also becomes the screen title.
     */
    public static final String SUB_MENU_EXTRA = "sub_menu_extra_key";

    private HomeDelegatingAdapter mAdapter;
    /**
     * The adapter holds this exact list, so BuildMenu must clear and refill it in place; assigning
     * a new list would leave the adapter showing the old rows.
     */
    private List<DelegateAdapterDataModel> mAdapterData;
    private RecipientHelper recipient;
    /**
     * Kept so that onPause and onActivityResult can dismiss the dialog that
     * ShowValidationErrorDialog created.
     */
    private AlertDialog invalidDriver;
    private MenuConfigModel menuConfigModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset on every start so that a configuration from an earlier start is not reused; an
        // argument configuration takes precedence over the recipient's own one.
        menuConfigModel = null;
        recipient = Chest.getRecipientActived(getActivity());

        if(getArguments() != null) {
            menuConfigModel = getArguments().getParcelable(SUB_MENU_EXTRA);

            if(menuConfigModel != null && !StringUtils.isEmpty(menuConfigModel.getMenuTitle()))
                setTitle(menuConfigModel.getMenuTitle());
        }

        // Fallback: the active recipient's own menu configuration, used only when no argument
        // supplied one.
        if(menuConfigModel == null && recipient != null)
            menuConfigModel = Chest.getRecipientActived(getActivity()).getMenuConfiguration();

        // With no recipient, the chooser is launched and BuildMenu is skipped, so the list keeps
        // its earlier rows (none on a first start).
        if(recipient == null) {
            Intent intent = new Intent(getActivity(), ChooseDivisionActivity.class);
            getActivity().startActivity(intent);
        } else {
            if(getActivity() instanceof HomeActivity) {
                // With several recipients, the title shows the recipient id and the host shows a
                // recipient chooser; otherwise the host shows its logo.
                if(Chest.getUserHelper(getActivity()).getRecipientsCount() > 1 && recipient != null) {
                    setTitle(recipient.getRecipientId());

                    ((HomeActivity)getActivity()).showRecipientChooser(recipient.getRecipientId());
                } else {
                    ((HomeActivity) getActivity()).showLogo();
                }
            }

            // The stored string is both the trigger and the dialog text; it is wrapped in a
            // Throwable because ShowValidationErrorDialog reads the message via getMessage. The
            // menu is still built below while the dialog is up.
            if(!StringUtils.isEmpty(Chest.getString(Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED))) {
                ShowValidationErrorDialog(recipient, new Throwable(Chest.getString(Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED)));
            }

            BuildMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is visible only when the host is HomeActivity and is hidden in any other
        // host.
        View root = inflater.inflate(R.layout.fragment_recipient_features, container, false);

        if(getActivity() instanceof HomeActivity) {
            root.findViewById(R.id.rl_footer).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.rl_footer).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here because onViewCreated runs before onStart, so BuildMenu always finds a
        // non-null list to clear.
        mAdapterData = new ArrayList<>();
        mAdapter = new HomeDelegatingAdapter(getActivity(), mAdapterData);
        setListAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is closed on pause; the next onStart shows it again as long as the stored
        // validation string is still non-empty.
        if(invalidDriver != null && invalidDriver.isShowing()) {
            invalidDriver.dismiss();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, final long id) {
        // A row with an intent logs the tap against the recipient id and starts that intent. A row
        // without one shows a dialog only when it is a MajorDialogOptionsDataModel with a
        // non-empty message, such as the TransfloOnDemand fallback row.
        IconAndTextDelegate.IconAndTextDataModel item = (IconAndTextDelegate.IconAndTextDataModel)getListAdapter().getItem(position);

        if(item.getData() != null) {
            MenuItemHelper.logEvent(recipient.getRecipientId(), item.getData());

            startActivity(item.getData());
        }else if(item instanceof MajorDialogOptionsDelegate.MajorDialogOptionsDataModel && !StringUtils.isEmpty(((MajorDialogOptionsDelegate.MajorDialogOptionsDataModel)item).getDialogMessage())) {
            showMessage(((MajorDialogOptionsDelegate.MajorDialogOptionsDataModel)item).getDialogTitle(), ((MajorDialogOptionsDelegate.MajorDialogOptionsDataModel)item).getDialogMessage(), ((MajorDialogOptionsDelegate.MajorDialogOptionsDataModel) item).getDialogBtnText());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3000 is the request started by the dialog's edit-registration button. Only
        // RESULT_OK closes the validation dialog; any other result leaves it on screen.
        switch (requestCode) {
            case 3000:
                if (resultCode == Activity.RESULT_OK) {
                    if(invalidDriver != null && invalidDriver.isShowing()) {
                        invalidDriver.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds every row from menuConfigModel in this order: an optional logo row, one row per
     * usable item with section headers, and finally the last-row mark and an adapter refresh.
     */
    protected void BuildMenu() {
        // Does nothing while detached from an activity or when onStart found no configuration.
        if (getActivity() != null && menuConfigModel != null) {

            mAdapterData.clear();

            // <editor-fold desc="Logo Image or Text">
            if (recipient != null) {
                // Shows the logo row only when the configuration asks for it. A non-empty logo URL
                // gives an image row; otherwise a text row shows the recipient name and the id
                // formatted into a string resource.
                if(menuConfigModel.getLogoVisible()) {
                    String logoUrl = recipient.getLogoUrl();
                    String userName = Chest.getString(Chest.RegistrationInfo.EMAIL);
                    String RecipientName = RecipientHelper.buildRecipientFullName(recipient);

                    if (!StringUtils.isEmpty(logoUrl))
                        mAdapterData.add(new LogoImageDelegate.LogoImageDelegateDataModel(userName, logoUrl, RecipientName));
                    else
                        mAdapterData.add(new LogoTextDelegate.LogoTextDelegateDataModel(userName, recipient.getRecipientName(), getString(R.string.label_home_logo_id, recipient.getRecipientId())));
                }
            }
            // </editor-fold>

            final ContentResolver contentResolver = getActivity().getContentResolver();

            for(final MenuItemConfigModel item: menuConfigModel.getItems()) {
                // A null intent drops the item, except for the TransfloOnDemand style, which falls
                // back to a dialog row.
                Intent intent = MobileFeatureFactory.getTFMFeatureIntent(getBaseActivity().getApplicationContext(), recipient, item, item.getStyleAttributes().getText());

                if(intent != null || "TransfloOnDemand".equals(item.getStyleClass())) {
                    final MenuItemStyleAttributeModel style = item.getStyleAttributes();

                    // Before a new header, the previous icon-and-text row is marked last so that
                    // its section closes; the same marking is done for the final section after the
                    // loop.
                    if (style.hasHeader()) {
                        if (!mAdapterData.isEmpty() && mAdapterData.get(mAdapterData.size() - 1) instanceof IconAndTextDelegate.IconAndTextDataModel)
                            ((IconAndTextDelegate.IconAndTextDataModel) mAdapterData.get(mAdapterData.size() - 1)).setLast(true);

                        mAdapterData.add(new HomeHeaderDelegate.HomeHeaderDataModel());
                    }

                    switch (item.getStyleClass()) {
                        case "VideoAndText":
                            mAdapterData.add(new ThumbnailAndDescriptionItemDelegate.ThumbnailAndDescriptionItemDataModel(intent, style.getThumbnailUrl(), style.getText()));
                            break;
                        case "FindTransfloExpress":
                            mAdapterData.add(new AdditionalOptionsDelegate.AdditionalOptionsDataModel(intent, MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint()).setImageRightOfLabel(R.drawable.ic_scan_with_express));
                            break;

                        case "TransfloOnDemand":
                            if (intent != null) {
                                mAdapterData.add(new MajorOptionsDelegate.MajorOptionsDataModel(intent, MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint()).setImageRightOfLabel(R.drawable.ic_tod_logo));
                            } else {
                                mAdapterData.add(new MajorDialogOptionsDelegate.MajorDialogOptionsDataModel(getString(R.string.label_tod_feature), BehaviorHelper.getDefaultTODMarketingMessage(), MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint()).setImageRightOfLabel(R.drawable.ic_tod_logo));
                            }
                            break;
                        case "IconAndLabel":
                        default:
                            // Equal flags mean both are false or both are true, and either case
                            // gives a plain row. For example, hasBadge true and hasCounter true
                            // gives a row with no count. Otherwise exactly one flag is set and
                            // picks the badge or counter row.
                            if ((item.getStyleAttributes().hasBadge() == item.getStyleAttributes().hasCounter())) {
                                mAdapterData.add(new MajorOptionsDelegate.MajorOptionsDataModel(intent, MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint()));
                            } else {
                                // The badge loader calls GetBadgeCounter with true and the counter
                                // loader calls it with false. Both read recipient and item when
                                // the value is requested, not when the row is built.
                                if(item.getStyleAttributes() != null && item.getStyleAttributes().hasBadge())
                                    mAdapterData.add(new MajorOptionsWithBadgeDelegate.MajorOptionsWithBadgeDataModel(intent, MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint(), new MajorOptionsWithBadgeDelegate.MajorOptionsWithBadgeDataModel.BadgeValueLoaderDelegate() {
                                        @Override
                                        public String GetBadgeValue() {
                                            return MenuItemHelper.GetBadgeCounter(recipient, item, contentResolver, true);
                                        }
                                    }));
                                else if(item.getStyleAttributes() != null && item.getStyleAttributes().hasCounter())
                                    mAdapterData.add(new MajorOptionsWithCounterDelegate.MajorOptionsWithCounterDataModel(intent, MenuItemHelper.getIconResourceByIconTemplate(style.getIconTemplate()), style.getIconUrl(), style.getText(), style.noTint(), new MajorOptionsWithBadgeDelegate.MajorOptionsWithBadgeDataModel.BadgeValueLoaderDelegate() {
                                        @Override
                                        public String GetBadgeValue() {
                                            return MenuItemHelper.GetBadgeCounter(recipient, item, contentResolver, false);
                                        }
                                    }));
                            }
                    }
                }
            }

            // Marks the final icon-and-text row as last, closing the last section.
            if (!mAdapterData.isEmpty() && mAdapterData.get(mAdapterData.size() - 1) instanceof IconAndTextDelegate.IconAndTextDataModel)
                ((IconAndTextDelegate.IconAndTextDataModel) mAdapterData.get(mAdapterData.size() - 1)).setLast(true);

            // The adapter is refreshed only while the fragment is attached.
            if (mAdapter != null && mAdapterData != null && !isDetached())
                mAdapter.notifyDataSetChanged();
        }
    }

    private void ShowValidationErrorDialog(final RecipientHelper recipientToEdit, Throwable e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(e.getMessage());

        boolean Conditional1 = true;
        boolean Conditional2 = true;

        // The deadline is the stored migration time plus the grace period in seconds. For example,
        // a migration at time T with a grace period of 86400 gives a deadline of T plus one day. A
        // missing date reads as 0, the epoch, so the deadline is already past and Conditional1
        // becomes false.
        Calendar migrationDate = Calendar.getInstance();
        migrationDate.setTimeInMillis(Chest.getLong(Chest.RegistrationInfo.MIGRATION_DATE, 0));
        migrationDate.add(Calendar.SECOND, BehaviorHelper.getMigrationValidationGracePeriodinSecond());

        if(Calendar.getInstance().after(migrationDate))
            Conditional1 = false;

        // Conditional2 stays true only for migrated recipients; both conditions must hold before
        // the fix can be postponed.
        if(!recipientToEdit.isMigratedRecipient())
            Conditional2 = false;

        // Migrated recipients still inside the grace period may postpone the fix
        if(!Conditional1 || !Conditional2) {
            // When the fix can't be postponed, the negative button leaves this screen: it opens
            // the division chooser for users with several recipients, or the profile otherwise.
            if(Chest.getUserHelper(getActivity()).getRecipientsCount() > 1) {
                builder.setNegativeButton(R.string.switch_recipient, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), ChooseDivisionActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                builder.setNegativeButton(R.string.label_home_profile_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            // A null listener only closes the dialog; the same stored message shows it again on
            // the next onStart.
            builder.setNegativeButton(R.string.do_it_later, null);
        }

        // Opens the edit screen with this recipient under the extra key for result 3000, which
        // onActivityResult uses to close the dialog.
        builder.setPositiveButton(R.string.edit_registration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getActivity(), EditRecipientFieldsActivity.class);
                intent.putExtra("recipient_model_extra", recipientToEdit);
                startActivityForResult(intent, 3000);
            }
        });

        // Back-press cancellation is turned off, and touches outside are blocked after show, so
        // the dialog is closed only by its buttons, onPause or a 3000 result.
        builder.setCancelable(false);

        invalidDriver = builder.show();
        invalidDriver.setCanceledOnTouchOutside(false);
    }
}
