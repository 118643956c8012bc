package com.vellaria.transflonowplus.processor.operations.impl.registration;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;

/**
 * Operation: ClearUserDataOperation
 * This operation will clear all the user data in the app. This includes all the user's settings in
 * the app and all the data cached in the app.
 */
public class ClearUserDataOperation extends Operation<Void> {
    private static final String TAG = Log.getNormalizedTag(ClearUserDataOperation.class);

    /**
     * Constructor for ClearUserDataOperation
     * @param context Context
     */
    public ClearUserDataOperation(final Context context) {
        super(context);
    }

    /**
     * This operation will clear all the user data in the app. This includes all the user's settings in
     * the app and all the data cached in the app.
     * @return Void
     * @throws JustThrowable
     */
    @Override
    protected Void doWork() throws JustThrowable {
        // In-memory settings and behaviors are cleared first. If a provider delete fails
        // afterwards, they stay cleared and nothing restores them.
        Chest.clear();
        BehaviorHelper.clearBehaviors();

        // The deletes run as two batches against the same authority. The second batch runs only if
        // the first succeeded, because a failure throws.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newDelete(TransFloContract.Recipients.CONTENT_URI).build());
        batch.add(ContentProviderOperation.newDelete(TransFloContract.Notifications.CONTENT_URI).build());

        applyBatch("com.vellaria.transflonowplus.provider", batch);
        // The list is reused, so it must be emptied here or the second batch would repeat the
        // first two deletes.
        batch.clear();

        batch.add(ContentProviderOperation.newDelete(TransFloContract.ShortDeliveries.CONTENT_URI).build());
        batch.add(ContentProviderOperation.newDelete(TransFloContract.Deliveries.CONTENT_URI).build());
        batch.add(ContentProviderOperation.newDelete(TransFloContract.TOD_Batch.CONTENT_URI).build());

        applyBatch("com.vellaria.transflonowplus.provider", batch);

        return null;
    }

    /**
     * Applies the batch of content provider operations to the given authority.
     * @param authority Authority
     * @param batch ContentProviderOperation
     * @throws JustThrowable
     */
    private void applyBatch(final String authority, final ArrayList<ContentProviderOperation> batch) throws JustThrowable {
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.applyBatch(authority, batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            Log.e(TAG, e);

            // Both exception types map to the same code 1700, so callers cannot tell them apart.
            // The cause is only logged.
            throw new JustThrowable(1700);
        }
    }
}
