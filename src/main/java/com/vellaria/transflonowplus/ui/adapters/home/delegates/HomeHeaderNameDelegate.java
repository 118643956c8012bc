/*
 * Shows a section label row in the home list. HomeHeaderNameDataModel holds one string, and
 * bindItem writes it into the layout's ad_header_label text view. The model can be written to a
 * Parcel and rebuilt through CREATOR, and only the label is kept. Rows of this type are disabled
 * in HomeDelegatingAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = HomeItemTypes.TYPE_RECIPIENT_TYPE_HEADER)
public class HomeHeaderNameDelegate extends DelegateAdapter {

	private TextView label;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_home_label_header;
	}

	@Override
	protected DelegateAdapter.ViewHolder createHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	@Override
	protected void bindItem(DelegateAdapter.ViewHolder tag, Object item) {
		ViewHolder v = (ViewHolder) tag;
		// Relies on the model's toString returning its label, so any other item type would show
		// its own toString text here.
		v.headerTextView.setText(item.toString());
	}

	public static class HomeHeaderNameDataModel extends DelegateAdapterDataModel<String> {
		private String label;

		/**
		 * CREATOR rebuilds a model through the private Parcel constructor, which reads back the
		 * single string that writeToParcel writes.
		 */
		public static Parcelable.Creator<HomeHeaderNameDataModel> CREATOR = new Parcelable.Creator<HomeHeaderNameDataModel>() {

			@Override
			public HomeHeaderNameDataModel createFromParcel(Parcel source) {
				return new HomeHeaderNameDataModel(source);
			}

			@Override
			public HomeHeaderNameDataModel[] newArray(int size) {
				return new HomeHeaderNameDataModel[size];
			}
		};

		public HomeHeaderNameDataModel(String label) {
			this.label = label;
		}

		@Override
		public String getData() {
			return label;
		}

		@Override
		public int getType() {
			return HomeItemTypes.TYPE_RECIPIENT_TYPE_HEADER;
		}

		@Override
		public String toString() {
			return label;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(label);
		}
		
		private HomeHeaderNameDataModel(Parcel in) {
			label = in.readString();
		}
	}


	class ViewHolder extends DelegateAdapter.ViewHolder {
		TextView headerTextView;

		public ViewHolder(View v) {
			// Looked up once per inflated row, so bindItem only has to set text.
			headerTextView = (TextView) v.findViewById(R.id.ad_header_label);
		}
	}
}
