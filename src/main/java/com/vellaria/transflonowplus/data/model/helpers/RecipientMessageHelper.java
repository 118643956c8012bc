/*
 * Wraps a RecipientMessageModel so it can be stored through the app's content provider. It builds
 * the column values for a row in TransFloContract.RecipientMessages and an insert operation that
 * can run in a batch. The message's text timestamp is parsed lazily into epoch milliseconds and
 * cached in the helper. Only the wrapped model goes into the parcel, so a helper rebuilt from a
 * parcel parses the timestamp again on first use.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecipientMessageHelper implements Parcelable {
    private final static String TAG = Log.getNormalizedTag(RecipientMessageHelper.class);
    /**
     * Parses timestamps written as month-day-year, then 24-hour time and a numeric zone offset;
     * being static, this one formatter is shared by every helper.
     */
    private static final SimpleDateFormat sDateFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss Z", Locale.getDefault());
    /**
     * Epoch milliseconds of the message, or -1 while not yet parsed.
     */
    private long mMessageTimestamp;
    private RecipientMessageModel mMessage;
    
    public RecipientMessageHelper(RecipientMessageModel message) {
        Log.d(TAG, "RecipientMessageHelper() called with: messageModel = [" + message + "]");
        this.mMessage = message;
        this.mMessageTimestamp = -1L;
    }

    private RecipientMessageHelper(Parcel in) {
        mMessage = in.readParcelable(RecipientMessageModel.class.getClassLoader());
        // The timestamp is not in the parcel, so -1 makes getTimestamp parse it again.
        mMessageTimestamp = -1L;
    }
    
    public ContentValues getInsertContentValues() {
        ContentValues values = new ContentValues();
        values.put("direction", mMessage.getDirection());
        values.put("recipient_id_fk", mMessage.getRecipientId());
        values.put("_id", mMessage.getId());
        // Takes the parsed time, so the row stores 0 when the message timestamp cannot be parsed.
        values.put("timestamp", getTimestamp());
        values.put("sender", mMessage.getSender());
        values.put("message", mMessage.getMessage());
        values.put("load_id", mMessage.getLoadId());
        values.put("load_number", mMessage.getLoadNumber());
        return values;
    }

    public ContentProviderOperation getInsertOperation() {
        ContentProviderOperation.Builder operation =
            ContentProviderOperation.newInsert(TransFloContract.RecipientMessages.CONTENT_URI);
        operation.withValues(getInsertContentValues());
        return operation.build();
    }

    public RecipientMessageModel getMessage() {
        return mMessage;
    }
    
    public long getTimestamp() {
        long timestamp = 0;
        try {
            // Parses only until one attempt succeeds. After a ParseException the cache still holds
            // -1, so this call returns 0 and the next call tries again.
            if(mMessageTimestamp < 0) {
                mMessageTimestamp = sDateFormatter.parse(mMessage.getTimeStamp()).getTime();
            }
            timestamp = mMessageTimestamp;
        } catch (ParseException e) {
            Log.e(TAG, "getTimestamp: ", e);
        }
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the model is written, and the Parcel constructor reads back just this one value.
        dest.writeParcelable(mMessage, flags);
    }
    
    public static Parcelable.Creator<RecipientMessageHelper> CREATOR = new Parcelable.Creator<RecipientMessageHelper>() {

        @Override
        public RecipientMessageHelper createFromParcel(Parcel source) {
            return new RecipientMessageHelper(source);
        }

        @Override
        public RecipientMessageHelper[] newArray(int size) {
            return new RecipientMessageHelper[size];
        }
    };
}
