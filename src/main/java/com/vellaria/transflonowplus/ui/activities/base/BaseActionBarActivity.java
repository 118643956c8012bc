/*
 * Replaces the support action bar with a CustomActionBar view and registers the activity as both
 * its action and icon callback handler. The bar is released in onPause and its counters are set up
 * again in onResume, so they are rebuilt each time the activity returns to the front. The standard
 * options menu is shut off, so every action goes through the custom bar. The public helpers
 * forward to the bar only when one was created. The click callbacks open the home, notifications,
 * messages, help and instructional screens. A cancelled instructional page opened for result also
 * closes this activity.
 */
package com.vellaria.transflonowplus.ui.activities.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.ui.activities.home.HelpActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.InstructionalActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.widgets.actionbar.CustomActionBar;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

/**
 * Base {@link android.support.v7.app.ActionBar}
 * Activity which simply <br />
 * setup CustomActionBar {@link com.vellaria.transflonowplus.ui.widgets.actionbar.CustomActionBar} <br />
 * <br />
 */
public class BaseActionBarActivity extends AppCompatActivity implements CustomActionBar.OnActionsCallbacks, CustomActionBar.OnIconsCallbacks {

    private static final String TAG = Log.getNormalizedTag(BaseActionBarActivity.class);

    /**
     * Stays null when the theme gives no support action bar, so every forwarding method below
     * checks it and does nothing in that case.
     */
    private CustomActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            mActionBar = new CustomActionBar(this);

            // Turns off the built-in home, up and title views, so only the custom view is drawn in
            // the bar.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setCustomView(mActionBar);

            mActionBar.setOnActionsCallbacks(this);
            mActionBar.setOnIconsCallbacks(this);

            // The cast assumes that, after setCustomView, the custom view's parent is the support
            // Toolbar. Zeroing its insets and padding lets the custom view span the full bar
            // width.
            Toolbar parent = (Toolbar) mActionBar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setPadding(0, 0, 0, 0);

            // Uses the manifest label as the initial title. A null or empty label leaves the bar's
            // own title unchanged, and a failed lookup only prints the stack trace.
            try {
                CharSequence title = getActivityTitle();
                if (title != null && title.length() != 0) {
                    mActionBar.setTitle(title);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up this concrete subclass's manifest entry and returns the label resolved by
     * loadLabel. Throws NameNotFoundException when the class is not declared in the manifest.
     */
    protected CharSequence getActivityTitle() throws PackageManager.NameNotFoundException {
        ComponentName componentName = new ComponentName(this, this.getClass());
        PackageManager packageManager = getPackageManager();
        ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
        return activityInfo.loadLabel(packageManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActionBar != null) {
            mActionBar.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActionBar != null) {
            mActionBar.initAndRefreshCounters();
        }
    }

    /**
     * Returning true for KEYCODE_MENU consumes the menu key so no options menu opens. All other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    /**
     * Final and always false, so subclasses cannot build an options menu; actions come only from
     * the custom bar.
     */
    @Override
    @Deprecated
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    @Deprecated
    public final boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Subclasses should override this method if they
     * want to change the action bar behavior or
     * provide a different callbacks implementation
     */
    public void setOnActionsCallbacks(CustomActionBar.OnActionsCallbacks onActionBarCallbacks) {
        // Replaces the activity itself, registered in onCreate, as the receiver of action
        // callbacks. The icon callbacks still go to the activity.
        if (mActionBar != null) {
            mActionBar.setOnActionsCallbacks(onActionBarCallbacks);
        }
    }


    /**
     * Sends the title to the custom bar instead of the window title; without a custom bar the call
     * has no effect.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void setTitleOnly(int resTitle) {
        if (mActionBar != null) {
            mActionBar.setTitleOnly(getString(resTitle));
        }
    }

    /**
     * Resolves the resource and goes through setTitle(CharSequence), so resource titles also land
     * on the custom bar.
     */
    @Override
    public void setTitle(int resTitle) {
        setTitle(getString(resTitle));
    }

    /**
     * Activity implementation should
     * override this method if they want
     * to change the title with something different,
     * such as the logo of the brand
     *
     */
    public void showLogo() {
        if (mActionBar != null) {
            mActionBar.showLogo();
        }
    }

    public void showCenteredTitle(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.showCenterTitle(title);
        }
    }

    /**
     * Centers the manifest label; if the lookup fails, the stack trace is printed and the bar is
     * left as it was.
     */
    public void showCenteredTitle() {
        if (mActionBar != null) {
            try {
                mActionBar.showCenterTitle(getActivityTitle());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void showCustomLogoWithBack(int resImg) {
        if (mActionBar != null) {
            mActionBar.showCustomLogoWithBach(resImg);
        }
    }

    public void showCloseButton() {
        if (mActionBar != null) {
            mActionBar.showCloseButton();
        }
    }

    public void showRecipientChooser(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.showRecipientChooser(title);
        }

    }

    public void addLabeledButton(int titleLabel) {
        if (mActionBar != null) {
            mActionBar.setLabeledButton(getString(titleLabel));
        }

    }

    public void removeLabeledButton() {
        if (mActionBar != null) {
            mActionBar.removeLabeledButton();
        }

    }

    /**
     * Creates the Info icon.
     */
    public void addInstructionalButton(String instructionalHtmlText) {
        if (mActionBar != null) {
            mActionBar.addInstructionalButton(instructionalHtmlText);
        }
    }

    /**
     * Adds alerts, messages and help icons in that order; each step is skipped when there is no
     * custom bar.
     */
    public void addAlertsMessagesHelpIcons() {
        addAlertsButton();
        addMessagesButton();
        addHelpButton();
    }

    /**
     * Same as above, with a home icon in place of help.
     */
    public void addAlertsMessagesHomeIcons() {
        addAlertsButton();
        addMessagesButton();
        addHomeButton();
    }

    public void addRefreshWebViewButton() {
        if (mActionBar != null) {
            mActionBar.addRefreshWebViewButton();
        }
    }

    private void addAlertsButton() {
        if (mActionBar != null) {
            mActionBar.addNotificationsButton();
        }
    }

    private void addMessagesButton() {
        if (mActionBar != null) {
            mActionBar.addMessagesButton();
        }
    }

    private void addHomeButton() {
        if (mActionBar != null) {
            mActionBar.addHomeButton();
        }
    }

    private void addHelpButton() {
        if (mActionBar != null) {
            mActionBar.addHelpButton();
        }
    }

    /**
     * NavUtils reads the parent activity declared for this class. With none declared the activity
     * simply finishes; otherwise it navigates up to that parent.
     */
    @Override
    public void onUpButtonClicked() {
        Log.d(TAG, "on Up clicked");
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            Log.d(TAG, "up intent == null");
            finish();
        } else {
            Log.d(TAG, "intent = " + upIntent);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public void onLabeledButtonClicked() {
        // nop
    }

    @Override
    public void onHomeButtonClicked() {
        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing HomeActivity in the
        // task and hands it the intent, instead of stacking a new instance.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onAlertsButtonClicked() {
        startActivity(new Intent(this, NotificationsActivity.class));
    }

    @Override
    public void onMessagesButtonClicked() {
        ChatRoomsHelper messageRooms = Chest.getUserHelper(getApplicationContext()).GetChatRoomHelperList();

        MessageIntentBuilder intentBuilder = new MessageIntentBuilder(this);

        // Exactly one chat room opens that conversation directly; for example, a single room gives
        // a message intent with its recipient id. A null helper or any other count, zero included,
        // opens the rooms list instead.
        if (messageRooms != null && messageRooms.size() == 1) {
            intentBuilder.setRecipientId(messageRooms.getChatRoomsList().get(0).getRecipientId());
            startActivity(intentBuilder.buildMessageIntent());
        } else {
            startActivity(intentBuilder.buildMessageRoomsIntent());
        }
    }

    @Override
    public void onHelpButtonClicked() {
        Intent helpIntent = new Intent(this, HelpActivity.class);

        // Only when invoked from HomeActivity is the active recipient's id passed to the help
        // screen under "help_for_recipient".
        if (this instanceof HomeActivity) {
            helpIntent.putExtra("help_for_recipient", Chest.getRecipientActived(this).getRecipientId());
        }

        startActivity(helpIntent);
    }

    @Override
    public void onInstructionsButtonClicked(String instructionalHtmlText) {
        Intent instructionsIntent = new Intent(this, InstructionalActivity.class);
        instructionsIntent.putExtra("extra_instructional_page_html", instructionalHtmlText);
        // The extra is set before the check, but the screen starts only for text that
        // StringUtils.isEmpty rejects as empty.
        if (!StringUtils.isEmpty(instructionalHtmlText)) {
            startActivity(instructionsIntent);
        }
    }

    @Override
    public void onRefreshButtonClicked() {
        // nop
    }

    /**
     * Request code that onActivityResult matches to tell instructional page results apart from
     * others.
     */
    private int INSTRUCTIONAL_PAGE_REQUEST = 11300;

    /**
     * Opens the same instructional screen as the info icon, but for a result; empty text starts
     * nothing.
     */
    public void OpenInstructionalPageForResult(String htmlText) {
        Intent intent = new Intent(this, InstructionalActivity.class);
        intent.putExtra("extra_instructional_page_html", htmlText);
        if (!StringUtils.isEmpty(htmlText)) {
            startActivityForResult(intent, INSTRUCTIONAL_PAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled instructional page also closes this activity. Other request codes and
        // results fall through with no action here.
        if (requestCode == INSTRUCTIONAL_PAGE_REQUEST && resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
