/*
 * Builds the launch Intent for each upload flow: document scan, accident, claim and photo scan.
 * Most builders send the user to ChooseRecipientActivity when no recipient is given. Otherwise
 * they pick a fields screen when the recipient's upload helper defines fields, or a document or
 * photo list when it does not. They attach the recipient and a batch, creating the batch when none
 * is passed and stamping it with its type, recipient id, last known location and start time. They
 * also set the uploads_for_extra flow tag and, in places, is_first, using the same keys that
 * BaseUploadsActivity reads. The overloads that take load details also add LoadId metadata and
 * optional load extras.
 */
package com.vellaria.transflonowplus.ui.activities.uploads;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.ui.activities.recipient.ChooseRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentPhotoUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentUploadFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimPhotoUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimUploadFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanPhotoUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanUploadFieldsActivity;
import com.vellaria.transflonowplus.util.StringUtils;

public class ResolveNextUploadActivity
{
    public static Intent getDocScanIntent(Context context, RecipientHelper recipientModel, BatchHelper batchModel)
    {
        // Shortcut without load details: -1 fails the loadId > 0 check, so no LoadId field is
        // added, and the null strings add no extras.
        return ResolveNextUploadActivity.getDocScanIntent(context, recipientModel, batchModel, (long)-1, null, null, null);
    }

    public static Intent getDocScanIntent(final Context context, final RecipientHelper recipientModel, BatchHelper batchModel, Long loadId, String loadNumber, String bolNumber, String zipCode)
    {
        Intent intent = null;

        // Without a recipient, the chooser intent carries no recipient or batch, but it still gets
        // the flow tag, is_first and any load extras set below.
        if( recipientModel == null )
        {
            intent = new Intent( context, ChooseRecipientActivity.class );
        }
        else
        {
            intent = new Intent( context, DocScanUploadsListActivity.class );
            intent.putExtra( "recipient_model_extra", recipientModel );

            // A new batch is built only when none is passed. A passed batch is forwarded
            // unchanged, so loadId is never added to it.
            if( batchModel == null )
            {
                batchModel = new BatchHelper( recipientModel.getRecipientId() );
                batchModel.setBatchType( "Document" );
                batchModel.setRecipientId( recipientModel.getRecipientId() );
                batchModel.setLastKnownLocation( Chest.getLastKnowLatLng() );
                batchModel.setStartDateTimeNow();
                // Example: loadId 42 adds the meta field LoadId = "42", while 0 or -1 adds
                // nothing.
                if (loadId > 0L) {
                    batchModel.addMetaField(new NameValueModel("LoadId", loadId.toString()));
                }
            }

            intent.putExtra( "upload_model_extra", batchModel );
        }

        intent.putExtra( "uploads_for_extra", "doc_scan" );
        intent.putExtra( "is_first", true);

        // TextUtils.isEmpty treats null and "" alike, so only a non-empty loadNumber is sent,
        // under the load_id key.
        if (!TextUtils.isEmpty(loadNumber)) {
            intent.putExtra("load_id", loadNumber);
        }

        if (!StringUtils.isEmpty(bolNumber)) {
            intent.putExtra("bol_number", bolNumber);
        }

        if (!StringUtils.isEmpty(zipCode)) {
            intent.putExtra("zip_code", zipCode);
        }

        return intent;
    }

    public static Intent getAccidentsIntent(final Context context, RecipientHelper recipientModel, BatchHelper batchModel)
    {
        Intent intent = null;

        if( recipientModel == null )
        {
            intent = new Intent( context, ChooseRecipientActivity.class );
        }
        else
        {
            UploadHelper accidents = recipientModel.getAccidents();
            // A recipient whose accident upload defines at least one field starts on the fields
            // screen. A missing helper, a null field list or an empty one goes straight to the
            // photo list.
            if( accidents != null
                    && accidents.getFields() != null
                    && ( accidents.getFields().size()!= 0 ) )
            {
                intent = new Intent( context, AccidentUploadFieldsActivity.class );
            }
            else
            {
                intent = new Intent( context, AccidentPhotoUploadsListActivity.class );
            }

            intent.putExtra( "recipient_model_extra", recipientModel );
            // Unlike getDocScanIntent, is_first is set only when a recipient exists, not on the
            // chooser intent.
            intent.putExtra( "is_first", true );

            if( batchModel == null )
            {
                batchModel = new BatchHelper( recipientModel.getRecipientId() );
                batchModel.setBatchType( "Accident" );
                batchModel.setRecipientId( recipientModel.getRecipientId() );
                batchModel.setLastKnownLocation( Chest.getLastKnowLatLng() );
                batchModel.setStartDateTimeNow();
            }

            intent.putExtra( "upload_model_extra", batchModel );
        }

        // Set on both the chooser and the upload intent, so the flow tag is always present.
        intent.putExtra( "uploads_for_extra", "accidents" );

        return intent;
    }

    public static Intent getClaimsIntent(final Context context, RecipientHelper recipientModel, BatchHelper batchModel)
    {
        Intent intent = null;

        if( recipientModel == null )
        {
            intent = new Intent( context, ChooseRecipientActivity.class );
        }
        else
        {
            // Same selection as getAccidentsIntent, but it reads the claims helper, uses the Claim
            // batch type and the claims flow tag.
            UploadHelper claims = recipientModel.getClaims();
            if( claims != null
                    && claims.getFields() != null
                    && ( claims.getFields().size()!= 0 ) )
            {
                intent = new Intent( context, ClaimUploadFieldsActivity.class );
            }
            else
            {
                intent = new Intent( context, ClaimPhotoUploadsListActivity.class );
            }

            intent.putExtra( "recipient_model_extra", recipientModel );
            // As with accidents, the chooser intent gets no is_first.
            intent.putExtra( "is_first", true );

            if( batchModel == null )
            {
                batchModel = new BatchHelper( recipientModel.getRecipientId() );
                batchModel.setBatchType( "Claim" );
                batchModel.setRecipientId( recipientModel.getRecipientId() );
                batchModel.setLastKnownLocation( Chest.getLastKnowLatLng() );
                batchModel.setStartDateTimeNow();
            }

            intent.putExtra( "upload_model_extra", batchModel );
        }

        intent.putExtra( "uploads_for_extra", "claims" );

        return intent;
    }

    /**
     * Has no chooser branch. recipientModel must be non-null whenever batchModel is null, because
     * the new batch reads its id.
     */
    public static Intent getPhotoScanIntent( final Context                context
            , final RecipientHelper      recipientModel
            , @NonNull final UploadHelper                helperPhotoScan
            , BatchHelper batchModel )
    {
        Intent intent = null;

        // A helper with at least one field opens the fields screen first; a null or empty field
        // list opens the photo list.
        if( ( helperPhotoScan.getFields() != null ) && ( helperPhotoScan.getFields().size()!= 0 ) )
        {
            intent = new Intent( context, PhotoScanUploadFieldsActivity.class );
        }
        else
        {
            intent = new Intent( context, PhotoScanPhotoUploadsListActivity.class );
        }

        intent.putExtra( "recipient_model_extra", recipientModel );

        if( batchModel == null )
        {
            batchModel = new BatchHelper( recipientModel.getRecipientId() );
            // The division id comes from the helper's upload name, tying the new batch to that
            // photo-scan upload.
            batchModel.setmPhotoScanDivisionId(helperPhotoScan.getmUploadName());
            batchModel.setBatchType( "PhotoScan" );
            batchModel.setRecipientId( recipientModel.getRecipientId() );
            batchModel.setLastKnownLocation( Chest.getLastKnowLatLng() );
            batchModel.setStartDateTimeNow();
        }

        intent.putExtra( "upload_model_extra", batchModel );

        // The helper itself travels under helper_photo_scan. Unlike the overload with load
        // details, this builder never sets is_first, so a receiver that defaults it to false, as
        // BaseUploadsActivity does, reads false.
        intent.putExtra( "helper_photo_scan", helperPhotoScan );
        intent.putExtra( "uploads_for_extra", "photo_scan" );

        return intent;
    }

    public static Intent getPhotoScanIntent( final Context                context
            , final RecipientHelper      recipientModel
            , @NonNull final UploadHelper                helperPhotoScan
            , BatchHelper batchModel
                , long loadId
            , String loadNumber
            , String bolNumber
            , String zipCode )
    {
        Intent intent = null;

        if( ( helperPhotoScan.getFields() != null ) && ( helperPhotoScan.getFields().size()!= 0 ) )
        {
            intent = new Intent( context, PhotoScanUploadFieldsActivity.class );
        }
        else
        {
            intent = new Intent( context, PhotoScanPhotoUploadsListActivity.class );
        }

        intent.putExtra( "recipient_model_extra", recipientModel );

        if( batchModel == null )
        {
            batchModel = new BatchHelper( recipientModel.getRecipientId() );
            batchModel.setmPhotoScanDivisionId(helperPhotoScan.getmUploadName());
            batchModel.setBatchType( "PhotoScan" );
            batchModel.setRecipientId( recipientModel.getRecipientId() );
            batchModel.setLastKnownLocation( Chest.getLastKnowLatLng() );
            batchModel.setStartDateTimeNow();
            // loadId is a primitive long here and is formatted with String.valueOf: 7 becomes
            // LoadId = "7", while 0 or below adds nothing.
            if (loadId > 0L) {
                batchModel.addMetaField(new NameValueModel("LoadId", String.valueOf(loadId)));
            }
        }

        intent.putExtra( "upload_model_extra", batchModel );

        intent.putExtra( "helper_photo_scan", helperPhotoScan );
        intent.putExtra( "uploads_for_extra", "photo_scan" );
        // Among the photo-scan builders, only this one sets is_first.
        intent.putExtra("is_first", true);

        // Same optional extras as getDocScanIntent: the load number under load_id, and the BOL
        // number and zip code only when StringUtils.isEmpty reports them non-empty.
        if (!TextUtils.isEmpty(loadNumber)) {
            intent.putExtra("load_id", loadNumber);
        }

        if (!StringUtils.isEmpty(bolNumber)) {
            intent.putExtra("bol_number", bolNumber);
        }

        if (!StringUtils.isEmpty(zipCode)) {
            intent.putExtra("zip_code", zipCode);
        }

        return intent;
    }


    /**
     * String constants named by where an upload request came from; each one holds a distinct
     * go_to_ value.
     */
    public static class UploadRequestSource
    {
        public static final String FROM_HOME_SCREEN         = "go_to_home_screen";
        public static final String FROM_EXTERNAL_SOURCE     = "go_to_external_app";
        public static final String FROM_NOTIFICATION_VIEW   = "go_to_notification";

        public static final String FROM_LOAD_VIEW           = "go_to_load_view";
        public static final String FROM_STOP_LIST_VIEW      = "go_to_stop_view";

        public static final String FROM_LOAD_LIST_VIEW      = "go_to_load_list_view";
        public static final String FROM_LOAD_SCAN_LIST_VIEW = "go_to_load_scan_list_view";
    }
}
