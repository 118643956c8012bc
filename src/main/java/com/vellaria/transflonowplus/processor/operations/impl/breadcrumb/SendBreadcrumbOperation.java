/*
 * Uploads unsent breadcrumbs for the first recipient whose features allow breadcrumb tracking,
 * then marks them sent. Each run needs a confirmed email and a user helper. It then deletes sent
 * rows older than 48 hours, reads rows with sent = 0 ordered by timestamp, wraps them with the
 * recipient id, and passes them to TransFloApi.sendBreadcrumb. mLastItemTimestamp, set while
 * reading, bounds the later update so that rows saved after the read stay unsent. The result is
 * false when preconditions fail, true when nothing is pending or the upload returns, and
 * JustThrowable for errors thrown outside the logged helpers.
 */
package com.vellaria.transflonowplus.processor.operations.impl.breadcrumb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbModel;
import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbWrapperModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendBreadcrumbOperation extends Operation<Boolean> {

    private final static String TAG = Log.getNormalizedTag(SendBreadcrumbOperation.class);
    private final Uri uri = TransFloContract.Breadcrumb.CONTENT_URI;

    private ContentResolver mContentResolver;
    /**
     * Timestamp of the last row read, the largest given the ascending sort. updateBreadcrumbState
     * uses it as its upper bound, so getBreadcrumbData must run first in the same doWork.
     */
    public long mLastItemTimestamp;


    public SendBreadcrumbOperation(final Context context) {
        super(context);

        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        List<BreadcrumbModel> breadcrumbData;
        BreadcrumbWrapperModel breadcrumbWrapperModel;
        String trackingId = null;

        try {
            // Failing either condition emits false before any database work, not an error.
            if (!Chest.RegistrationInfo.isEmailConfirmed() || Chest.getUserHelper(mContext) == null) {
                return false;
            }

            // grab tracking id
            for (RecipientHelper recipientHelper : Chest.getUserHelper(mContext).getRecipients()) {
                if (recipientHelper.getFeatures().canBreadcrumbTracking()) {
                    trackingId = recipientHelper.getRecipientId();

                    break;
                }
            }

            // With no tracking recipient or an empty id, nothing is cleaned, read or sent.
            if (TextUtils.isEmpty(trackingId)) {
                return false;
            }

            // Cleanup errors are only logged, so a failed delete does not stop the upload.
            cleanBreadcrumbData();

            // get breadcrumb data.
            breadcrumbData = getBreadcrumbData();

            // A failed query returns null and is treated like an empty table, which emits true
            // with nothing sent.
            if (breadcrumbData == null || breadcrumbData.size() == 0) {
                Log.d(TAG, "No breadcrumb to submit");
                return true;
            }

            // map into BreadcrumbWrapperModel
            breadcrumbWrapperModel = new BreadcrumbWrapperModel();
            breadcrumbWrapperModel.setItems(breadcrumbData);
            breadcrumbWrapperModel.setRecipientId(trackingId);

            // send data to backend.
            TransFloApi.sendBreadcrumb(mContext, breadcrumbWrapperModel);

            // update DB.
            updateBreadcrumbState();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new JustThrowable(throwable.getMessage());
        }
        return true;
    }

    /**
     * Clean already sent breadcrumbs older than 48 hours.
     */
    private void cleanBreadcrumbData() {
        Log.d(TAG, "cleanBreadcrumbData() called");
        Calendar cal;

        try {
            // get date.
            cal = Calendar.getInstance();
            // Example: with now at 200,000,000 ms, the cutoff is 200,000,000 − 172,800,000 =
            // 27,200,000, so only sent rows stamped below that value are deleted.
            cal.add(Calendar.HOUR, -48);
            // Unsent rows are never deleted here, however old they are.
            final String DELETE_WHERE = "sent = 1 AND timestamp < " + String.valueOf(cal.getTimeInMillis());

            // remove all data.
            int deletedItems = mContentResolver.delete(uri, DELETE_WHERE, null);

            Log.d(TAG, String.format("cleanBreadcrumbData: deleted %s items.", deletedItems));
        } catch (Exception ex) {
            Log.w(TAG, "cleanBreadcrumbData: " + ex.getMessage());
        }
    }

    /**
     * Get not yet sent breadcrumb data ordered by timestamp.
     *
     * @return result as List
     */
    private List<BreadcrumbModel> getBreadcrumbData() {
        Log.d(TAG, "getBreadcrumbData() called");
        List<BreadcrumbModel> res = null;
        Cursor c = null;
        Calendar cal;

        try {
            cal = Calendar.getInstance();
            res = new ArrayList<>();

            // get data
            final String WHERE = "sent = 0 ";

            // get all data.
            c = mContentResolver.query(uri, TransFloContract.Breadcrumb.PROJECTION_ALL, WHERE, null, "timestamp");

            // An empty cursor skips the loop and returns an empty list, which doWork treats as
            // nothing to submit.
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    res.add(createBreadcrumbFromCursor(c, cal));

                    c.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "getBreadcrumbData: " + ex.getMessage());
            // Returning null here makes doWork emit true without uploading.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    private BreadcrumbModel createBreadcrumbFromCursor(final Cursor cursor, final Calendar calendar) {
        BreadcrumbModel model = new BreadcrumbModel();
        // Positional columns 3, 4 and 1 follow the order of PROJECTION_ALL.
        model.setLatitude(cursor.getDouble(3));
        model.setLongitude(cursor.getDouble(4));

        try {
            // get date.
            calendar.setTimeInMillis(cursor.getLong(1));
            model.setTimeStamp(DateFormatter.formatUploadDate(calendar.getTime()));

            // keep update last item timestamp.
            mLastItemTimestamp = cursor.getLong(1);
        } catch (Exception ex) {
            Log.w(TAG, "createBreadcrumbFromCursor: " + ex.getMessage());
        }

        return model;
    }

    /**
     * Change sent status to 1 for all sent records.
     */
    private void updateBreadcrumbState() {
        Log.d(TAG, "updateBreadcrumbState() called");
        Calendar cal;

        try {
            cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, -48);

            // Update.
            ContentValues cv = new ContentValues();
            cv.put("sent", 1);

            // Example: if the last row read had timestamp 5,000 and a breadcrumb stamped 5,200 was
            // saved during the upload, only rows up to 5,000 become sent, and the 5,200 row waits
            // for the next run.
            final String UPDATE_WHERE = "sent = 0 AND timestamp <= " + String.valueOf(mLastItemTimestamp);

            int updatedItems = mContentResolver.update(uri, cv, UPDATE_WHERE, null);

            Log.d(TAG, String.format("updateBreadcrumbState: updated %s items.", updatedItems));
        } catch (Exception ex) {
            // Update failures are only logged, so doWork still emits true, and the same rows are
            // uploaded again on the next run.
            Log.w(TAG, "updateBreadcrumbState: " + ex.getMessage());
        }
    }
}
