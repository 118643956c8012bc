/*
 * Hosts a single upload fragment in R.id.fragments_container under one tag, and hands the working
 * batch back to whoever started the activity. onCreate first makes the batch extra agree with the
 * recipient extra. Results from child screens started with REQUEST_CODE become this activity's
 * result, and their batch is pushed into the fragment. Back and Up both run onBackNavigation,
 * which asks the subclass for the batch and returns it with OK or CANCELED depending on whether it
 * holds documents or fields. On a first screen it confirms before leaving a batch that holds data.
 */
package com.vellaria.transflonowplus.ui.activities.uploads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.OnUserNavigationListener;
import com.vellaria.transflonowplus.util.Log;

/**
 * The base class for all Upload Activities.
 */
public abstract class BaseUploadsActivity extends BaseActivity implements OnUserNavigationListener
{
    private static final String TAG = Log.getNormalizedTag(BaseUploadsActivity.class);

    /**
     * onActivityResult acts only on results with this request code; results with any other code
     * get only the superclass handling.
     */
    public static final int REQUEST_CODE = 3842;

    private static final String KEY_ACTIVITY_RESULT = "activity_result_out";

    /**
     * One tag for the one fragment in the container: it is used to look the fragment up, to
     * replace it and to name its back stack entry.
     */
    private static final String TAG_UPLOADS_FRAGMENT = "uploads_list_fragment_tag";

    /**
     * Read from the is_first extra in onCreate. On a first screen, leaving a batch that holds data
     * needs confirmation, and an external-integration scan is marked finished.
     */
    protected boolean mIsFirstScreen = false;
    /**
     * Starts at -3 and is written to the saved state under KEY_ACTIVITY_RESULT.
     */
    protected int mActivityResult = -3;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        /* Make sure that the BatchHelper and the RecipientHelper coming
         * as extras from the Intent refer to the same recipient.
         */
        Intent startIntent = getIntent();
        mIsFirstScreen = startIntent.getBooleanExtra( "is_first", false );

        RecipientHelper recipientModel = startIntent.getParcelableExtra( "recipient_model_extra" );
        BatchHelper batchModel = startIntent.getParcelableExtra( "upload_model_extra" );


        // Both extras must be present for the check to run. If the ids differ, the recipient wins:
        // the batch takes its id, is invalidated and is written back into the launch Intent, so
        // later reads of getIntent() see the corrected batch.
        if( recipientModel != null && batchModel != null && !recipientModel.getRecipientId().equals( batchModel.getRecipientId() ) )
        {
            batchModel.setRecipientId( recipientModel.getRecipientId() );
            batchModel.invalidate();
            startIntent.putExtra( "upload_model_extra", batchModel );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // The child's result code becomes this activity's pending result. Only an OK that carries
        // data also replaces the fragment's batch.
        if( requestCode == REQUEST_CODE )
        {
            // Remember the result code
            setResult( resultCode );

            /* If we've received a result and there's data
             * then get the Batch from the data and update
             * the current batch Model.
             */
            if( resultCode == RESULT_OK && data != null )
            {
                UploadsFragment dedicatedFragment = getUploadsFragment();
                if( dedicatedFragment != null )
                {
                    // Get the batch model.
                    BatchHelper batchModel = data.getParcelableExtra( "upload_model_extra" );
                    // The fragment is updated only when one is placed and not detached.
                    dedicatedFragment.setBatch( batchModel );
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Save the outgoing activity result
        outState.putInt( KEY_ACTIVITY_RESULT, mActivityResult );
    }

    @Override
    protected void placeProperFragment( String fragmentClassName )
    {
        // Delegate
        placeProperFragment( fragmentClassName, null );
    }

    @Override
    protected void placeProperFragment( String fragmentClassName, Bundle args )
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Computed before the replace, so the first fragment put into an empty container gets no
        // back stack entry and each later placement gets one.
        boolean addToBackStack = ( !isFragmentContainerEmpty( fragmentManager ) );

        Fragment dedicatedFragment = fragmentManager.findFragmentByTag( TAG_UPLOADS_FRAGMENT );

        // An existing fragment with the tag is reused as it is, and args are then ignored.
        // Example: calling with a different class name while a tagged fragment exists keeps the
        // old fragment.
        if( dedicatedFragment == null )
        {
            dedicatedFragment = Fragment.instantiate( this, fragmentClassName );
            if( args != null )
            {
                dedicatedFragment.setArguments( args );
            }
        }

        transaction.replace( R.id.fragments_container, dedicatedFragment, TAG_UPLOADS_FRAGMENT );
        if( addToBackStack )
        {
            transaction.addToBackStack( TAG_UPLOADS_FRAGMENT );
        }
        transaction.commit();
    }

    /**
     * INTERNAL:
     * <p>
     * Returns the current {@link Fragment placed} in the Container.
     * If the returned value is null then, no fragments are placed
     * and you should call {@link #placeProperFragment(String)} to place the proper.
     * <p>
     * (Utility method)
     *
     * @return A {@link Fragment}, if placed o null otherwise.
     */
    protected final Fragment getPlacedFragment()
    {
        return findFragmentByTag( TAG_UPLOADS_FRAGMENT );
    }

    /**
     * Returns the current {@link UploadsFragment} placed
     * in the Container.
     *
     * @return Current placed {@link UploadsFragment}.
     */
    protected UploadsFragment getUploadsFragment()
    {
        Fragment fragment = getPlacedFragment();

        // A detached fragment counts as absent. Any other placed fragment is cast to
        // UploadsFragment, so the container must hold one.
        if( ( fragment == null ) || fragment.isDetached() )
        {
            return null;
        }

        return (UploadsFragment) fragment;
    }

    @Override
    public void onBackPressed()
    {
        onBackNavigation();
    }

    @Override
    public void onUpButtonClicked()
    {
        onBackNavigation();
    }

    protected void onBackNavigation()
    {
        Log.d( TAG, "onBackNavigation" );
        // Hidden first, so the keyboard does not stay up over the confirmation dialog or the
        // previous screen.
        hideKeyboard();

        // Hand the batch back and ask before discarding a first-screen batch that holds data
        UploadsFragment fragment = (UploadsFragment) getPlacedFragment();
        // With no fragment placed, back and Up do nothing: no result is set and the activity stays
        // open.
        if (fragment != null) {
            BatchHelper batchHelper = getBatchFromFragment(fragment);
            // Example: 0 documents and 2 fields gives true and RESULT_OK, while 0 and 0 gives
            // RESULT_CANCELED. Either way the batch goes back under upload_model_extra.
            boolean hasDataInside = (batchHelper.getBatchDocs().size() != 0 || batchHelper.getFields().size() != 0);

            final Intent result = new Intent();
            result.putExtra( "upload_model_extra", batchHelper );
            if ( hasDataInside ) {
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED, result);
            }

            // Runs before the dialog, so the scan is marked finished whatever the user answers.
            if (mIsFirstScreen && ExternalIntegrationHelper.hasData()) {
                ExternalIntegrationHelper.setScanFinished(true);
            }
            // Yes hands over to BaseActivity's Up handling instead of calling finish() here.
            // Cancel only dismisses the dialog, so the activity stays open with the result already
            // set.
            if (mIsFirstScreen && hasDataInside) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.dialog_title_confirm);
                alertBuilder.setMessage(R.string.dialog_message_delete_scanned_batch);
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseUploadsActivity.super.onUpButtonClicked();
                    }
                });
                alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                Log.d(TAG, "onUpButtonClicked");
                finish();
            }
        }
    }

    /**
     * onBackNavigation reads the returned batch's documents and fields, so it must not be null.
     */
    protected abstract BatchHelper getBatchFromFragment(UploadsFragment fragment);

    @Override
    public abstract void onNext( Bundle resultExtras );

    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        // check if no view has focus:
        View focusedView = getCurrentFocus();

        if( focusedView != null )
        {
            // The window token comes from the focused view, so with nothing focused no hide is
            // requested. HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            inputManager.hideSoftInputFromWindow( focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        }
    }

    /** INTERNAL:
     * Exposes the parent's findFragmentByTag(String)
     * to subclasses.
     */
    @Override
    protected final Fragment findFragmentByTag(String tag)
    {
        // Final, so subclasses can use this lookup but cannot override it; getPlacedFragment
        // relies on it.
        return super.findFragmentByTag( tag );
    }

    /**
     * Changing this flag changes whether onBackNavigation prompts before leaving and marks the
     * external scan finished.
     */
    public boolean ismIsFirstScreen() {
        return mIsFirstScreen;
    }

    public void setmIsFirstScreen(boolean mIsFirstScreen) {
        this.mIsFirstScreen = mIsFirstScreen;
    }
}
