package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * {@link DelegateAdapter} for Recipient Text Logo
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_RECIPIENT_LOGO_TEXT)
public class LogoTextDelegate extends DelegateAdapter {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_home_logo_text;
	}
	
	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new LogoTextViewHolder(convertView);
	}
	
	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		// The casts assume this delegate only gets LogoTextViewHolder and
		// LogoTextDelegateDataModel. Other types throw ClassCastException.
		final LogoTextViewHolder viewholder = (LogoTextViewHolder) tag;
		final LogoTextDelegateDataModel dataModel = (LogoTextDelegateDataModel) item;

		viewholder.setRecipientLabel(dataModel.getRecipientLabel());
		// The model's data is the recipient ID, shown under the label.
		viewholder.setRecipientId(dataModel.getData());
		viewholder.setUsernameInfo(dataModel.getUsername());
        // Starts a background check on every bind. The result does not depend on the item, so a
        // late task from an earlier bind sets the same visibility.
        viewholder.checkHOS();
	}
	
	/**
	 * Encapsulation of views used by an {@link LogoTextDelegate}.
	 */
	public static class LogoTextViewHolder extends ViewHolder {
		private final TextView mRecipientLabel;
		private final TextView mRecipientId;
        private final TextView mUsername;
        private final TextView mELDStatus;
		
		/**
		 * Constructs a new object.
		 *
		 */
		public LogoTextViewHolder(final View root) {
			mRecipientLabel = (TextView) root.findViewById(R.id.tv_item_home_recipient_label);
			// Typefaces are set once when the holder is made, not on each bind.
			FontUtil.setMediumTypeface(mRecipientLabel);
			mRecipientId = (TextView) root.findViewById(R.id.tv_item_home_recipient_id);
			FontUtil.setLightTypeface(mRecipientId);
            mUsername = (TextView) root.findViewById(R.id.tv_username_info);
            mELDStatus = (TextView) root.findViewById(R.id.tv_eld_status);
		}

		/**
		 * Sets the recipient label.
		 *
		 * @param recipientLabel
		 * 		The recipient label.
		 */
		public void setRecipientLabel(final String recipientLabel) { mRecipientLabel.setText(recipientLabel); }

		/**
		 * Sets the recipient ID.
		 *
		 * @param recipientId
		 * 		The recipient id.
		 */
		public void setRecipientId(final String recipientId) {
			mRecipientId.setText(recipientId);
		}

        /**
         * Set logged in username info on text view.
         *
         * @param username
         *              The username of logged in user.
         */
        public void setUsernameInfo(String username) {
            mUsername.setText(username);
        }

        public void checkHOS() {
            // The view's context is handed to GeotabManager on the background thread.
            new GetHOSSession(mELDStatus.getContext()).execute();
        }

        // Shows the ELD status view only while an active Geotab session exists.
        private class GetHOSSession extends AsyncTask<Void,Boolean,Boolean> {
            private final Context mContext;

            public GetHOSSession(Context context) {
                this.mContext = context;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread. A null active session means no session, so this never
                // returns null and the unboxing in onPostExecute is safe.
                return GeotabManager.getInstance(mContext).getUserActiveSession() != null;
            }

            @Override
            protected void onPostExecute(Boolean sessionState) {
                // Runs on the main thread, so the view can be changed here.
                mELDStatus.setVisibility(sessionState ? View.VISIBLE : View.GONE);
            }
        }
	}
	
	/**
	 * Encapsulation of data used by a {@link LogoTextDelegate}.
	 *
	 */
	public static class LogoTextDelegateDataModel extends DelegateAdapterDataModel<String> {
		private final String mRecipientLabel, mRecipientId, mUsername;

		/**
		 * Constructs a new object.
		 *
		 * @param username
		 * 				Logged in username string.
		 * @param recipientLabel
		 * 			String label of recipient
		 * @param recipientId
		 * 			String recipient id.
		 */
		public LogoTextDelegateDataModel(final String username, final String recipientLabel, final String recipientId) {
			// The argument order is username, label, ID; the fields are assigned in a different
			// order.
			this.mRecipientLabel = recipientLabel;
			this.mRecipientId = recipientId;
            this.mUsername = username;
		}
		
		@Override
		public String getData() {
			// The recipient ID is this model's data, so getData and the ID line show the same
			// string.
			return mRecipientId;
		}

		/**
		 * Fetches the recipient label string.
		 *
		 * @return
         *          Recipient label string.
		 */
		public String getRecipientLabel() { return mRecipientLabel; }

	    /**
	     * Fetches the application username string.
	     *
	     * @return
	     *          Application username string.
	     */
        public String getUsername() {
             return mUsername;
         }

		@Override
		public int getType() {
			return HomeItemTypes.TYPE_RECIPIENT_LOGO_TEXT;
		}
	}
}
