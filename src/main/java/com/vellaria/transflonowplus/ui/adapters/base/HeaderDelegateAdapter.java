/*
 * Renders section-header rows as a single TextView, inflated from the header layout and given the
 * medium typeface when the view is created. Binding writes `item.toString()` into that view.
 * `HeaderDataModel` carries the label string, reports type 0 so it is routed to this delegate, and
 * returns the label from both `getData` and `toString`. When parcelled, the label is the only
 * field written and read back.
 */
package com.vellaria.transflonowplus.ui.adapters.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * Item type 0 must match `HeaderDataModel.getType()`; `ChatsDelegatingAdapter` also uses type 0 to
 * make header rows unclickable.
 */
@DelegateAdapterType(itemType = 0)
public class HeaderDelegateAdapter extends DelegateAdapter {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_header;
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = super.createView(inflater, parent);
        // The cast requires the root of `list_item_header` to be a TextView itself; any wrapper
        // layout would throw a ClassCastException here and in `ViewHolder`.
        FontUtil.setMediumTypeface((TextView) v);
        return v;
    }

    @Override
    protected DelegateAdapter.ViewHolder createHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindItem(DelegateAdapter.ViewHolder tag, Object item) {
        ViewHolder holder = (ViewHolder) tag;
        // Relies on `toString()`, so any item routed here shows its string form; for
        // `HeaderDataModel` that is the label.
        holder.headerTextView.setText(item.toString());
    }
    
    public static class HeaderDataModel extends DelegateAdapterDataModel<String> {
        private String label;

        public HeaderDataModel (String label) {
            this.label = label;
        }

        @Override
        public String getData() {
            return label;
        }

        @Override
        public int getType() {
            return 0;
        }
        
        @Override
        public String toString() {
            return label;
        }
        
        // Parcelable implementation
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The label is the only field, so the write order here and the read in the Parcel
            // constructor trivially match.
            dest.writeString(label);
        }
        
        @SuppressWarnings("hiding")
        public static Parcelable.Creator<HeaderDataModel> CREATOR = new Creator<HeaderDataModel>() {
            
            @Override
            public HeaderDataModel[] newArray(int size) {
                return new HeaderDataModel[size];
            }
            
            @Override
            public HeaderDataModel createFromParcel(Parcel source) {
                return new HeaderDataModel(source);
            }
        };
        
        private HeaderDataModel(Parcel in) {
            super();
            this.label = in.readString();
        }

    }
    
    /**
     * Store the view values of an item row
     * 
     */
    class ViewHolder extends DelegateAdapter.ViewHolder {
        TextView headerTextView;

        public ViewHolder(View v) {
            // The whole row view is used as the header TextView, matching the cast in
            // `createView`.
            headerTextView = (TextView)v;
        }

    }
}
