/*
 * Renders the recipient logo row. The data model carries the username, logo URL and recipient
 * name, and bindItem copies them into the holder's views. The shared BaseActivity.sImageLoader
 * fetches the logo. Every bind also starts a GetHOSSession AsyncTask, which asks GeotabManager,
 * off the main thread, whether a user session is active, then shows or hides the ELD status view.
 * Rows of this type are disabled in HomeDelegatingAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * {@link DelegateAdapter} for Recipient Image Logo
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_RECIPIENT_LOGO_IMAGE)
public class LogoImageDelegate extends DelegateAdapter {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_home_logo_image;
	}
	
	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new LogoImageViewHolder(convertView);
	}
	
	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		// These casts hold when the holder came from createHolder and the item's getType is
		// TYPE_RECIPIENT_LOGO_IMAGE.
		final LogoImageViewHolder viewholder = (LogoImageViewHolder) tag;
		final LogoImageDelegateDataModel dataModel = (LogoImageDelegateDataModel) item;

		viewholder.setmUserInfo(dataModel.getUserName());
		// getData is the logo URL, not the recipient name.
		viewholder.setLogoUrl(dataModel.getData());
		viewholder.setRecipientName(dataModel.GetRecipientName());
		// Runs last. The status view keeps its previous visibility until the background check
		// finishes.
		viewholder.checkHOS();
	}
	
	/**
	 * Encapsulation of views used by an {@link LogoImageDelegateDataModel}.
	 */
	public static class LogoImageViewHolder extends ViewHolder {
		private final ImageView mLogoView;
		private final TextView mDivisionName;
        private final TextView mUserInfo;
        private final TextView mELDStatus;
		
		/**
		 * Constructs a new object.
		 *
		 */
		public LogoImageViewHolder(final View root) {
			mLogoView = (ImageView) root.findViewById(R.id.iv_item_home_logo);
			mDivisionName = (TextView) root.findViewById(R.id.tv_recipient_full_name);

            mUserInfo = (TextView) root.findViewById(R.id.tv_username_info);
            mELDStatus = (TextView) root.findViewById(R.id.tv_eld_status);
		}
		
		/**
		 * Sets the logo according to the passed logo URL.
		 *
		 * @param url
		 * 		The URL of the logo.
		 */
		public void setLogoUrl(final String url) {
			// No placeholder is given here, unlike IconAndTextViewHolder.setIcon.
			BaseActivity.sImageLoader.load(url).into(mLogoView);
		}

        /**
         * Sets the recipient name
         *
         * @param recipientName
         * 			The name of recipient
         */
        public void setRecipientName(final String recipientName) { mDivisionName.setText(recipientName); }

        public void setmUserInfo (final String username) {
            mUserInfo.setText(username);
        }

        public void checkHOS() {
            // Takes its context from the status view, so the holder needs no other reference to
            // reach GeotabManager.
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
                // Runs on a background thread. It yields true only when getUserActiveSession
                // returns a non-null session.
                return GeotabManager.getInstance(mContext).getUserActiveSession() != null;
            }

            @Override
            protected void onPostExecute(Boolean sessionState) {
                // onPostExecute runs on the main thread, so the view can be changed here. The
                // holder's mELDStatus is reachable because GetHOSSession is an inner class.
                mELDStatus.setVisibility(sessionState ? View.VISIBLE : View.GONE);
            }
        }
	}
	
	/**
	 * Encapsulation of data used by a {@link LogoImageDelegate}
	 */
	public static class LogoImageDelegateDataModel extends DelegateAdapterDataModel<String> {
		private final String mLogoUrl;
        private final String userName;
        private final String recipientName;

		/**
		 * Arguments come in the order username, logo URL, recipient name. Swapping the first two
		 * would show the URL as text.
		 */
		public LogoImageDelegateDataModel(final String username, final String logoUrl, final String recipientName) {
			this.mLogoUrl = logoUrl;
            this.recipientName = recipientName;
            this.userName = username;
		}
		
		@Override
		public String getData() {
			return mLogoUrl;
		}

        public String getUserName() {
            return userName;
        }

		@Override
		public int getType() {
			return HomeItemTypes.TYPE_RECIPIENT_LOGO_IMAGE;
		}

        public String GetRecipientName() { return recipientName; }
	}
}
