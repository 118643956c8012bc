/*
 * Renders a list row with one call button, built from a model string of the form label$number, and
 * dials that number when the button is tapped. getView inflates the row only when there is no
 * recycled view, and keeps a CallNumberViewHolder in the row's tag. On every bind it splits the
 * model string again and writes the dial URI into the button's own tag. The holder's click
 * listener reads the URI back from that tag at tap time, so getView must set it before a tap can
 * work. CallNumberDataModel carries the raw string and reports the call-button item type.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_CALL_BUTTON)
public class CallNumberDelegateAdapter extends DelegateAdapter {
    @Override
    public View getView(
            final View convertView,
            final ViewGroup parent,
            final LayoutInflater inflater,
            final Object item
    ) {
        // Rejects any other model type before the cast below.
        if (!(item instanceof CallNumberDataModel)) {
            throw new IllegalArgumentException("Item must be instance of StartDeliveryDataModel");
        }

        View listItem;
        CallNumberDataModel dataModel = (CallNumberDataModel) item;
        // A recycled row already carries its holder in its tag, so only a newly inflated row
        // builds one. The holder constructor throws if the layout has no call button.
        if (convertView == null) {
            listItem = inflater.inflate(R.layout.list_item_delivery_info_call_button, parent, false);
            assert listItem != null;
            CallNumberViewHolder viewHolder = new CallNumberViewHolder(listItem);
            listItem.setTag(viewHolder);
        } else {
            listItem = convertView;
        }

        CallNumberViewHolder tag = (CallNumberViewHolder) listItem.getTag();
        // Splits on a literal dollar sign, which must be escaped because split takes a regex. For
        // example "Dispatch$5551234" gives ["Dispatch", "5551234"] and the button is shown.
        // "Dispatch$" gives one element, because split drops trailing empty strings, so the button
        // is hidden. "$5551234" gives ["", "5551234"], so the button is shown with only the icon.
        final String[] splitPhoneString = dataModel.getData().split("\\$");

        if (splitPhoneString.length == 2) {
            // Add drawable with a offset to the TextView
            Spannable callButtonSpan = new SpannableString("   " + splitPhoneString[0]);
            // The image replaces only the first of the three leading spaces (span 0 to 1). The
            // other two spaces separate the icon from the label.
            callButtonSpan.setSpan(
                    new ImageSpan(listItem.getContext(), R.drawable.ic_call_btn, ImageSpan.ALIGN_BASELINE),
                    0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                   );

            tag.mCallNumberBtn.setText(callButtonSpan);
            tag.mCallNumberBtn.setVisibility(View.VISIBLE);
            // The number is stored on the button itself so the holder's listener can build the URI
            // when tapped. It is rewritten on every bind because rows are recycled.
            tag.mCallNumberBtn.setTag("tel://" + splitPhoneString[1]);
        } else {
            // Hiding the button keeps a recycled row from showing the previous item's label.
            tag.mCallNumberBtn.setVisibility(View.GONE);
        }

        return listItem;
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class CallNumberViewHolder implements View.OnClickListener {
        private Button mCallNumberBtn;

        public CallNumberViewHolder(View rootView) {
            mCallNumberBtn = rootView.findViewById(R.id.btn_load_call_number);
            if (mCallNumberBtn != null) {
                FontUtil.setMediumTypeface(mCallNumberBtn);
                mCallNumberBtn.setOnClickListener(this);
            } else {
                throw new IllegalArgumentException(
                        "Root view must contain Button with id == R.id.btn_load_call_irc"
                );
            }
        }

        @Override
        public void onClick(final View v) {
            // Acts only when the click comes from the call button id.
            switch (v.getId()) {
                case R.id.btn_load_call_number:
                    Intent sendIntent = new Intent();
                    // ACTION_CALL places the call directly instead of only opening a dialer.
                    sendIntent.setAction(Intent.ACTION_CALL);
                    sendIntent.setData(Uri.parse((String) v.getTag()));
                    // resolveActivity returns null when no installed app handles the intent. In
                    // that case the tap does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (sendIntent.resolveActivity(v.getContext().getPackageManager()) != null) {
                        v.getContext().startActivity(sendIntent);
                    }
                    break;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class CallNumberDataModel implements DelegateAdapterDataModel<String> {
        private final String mCallNumber;

        public CallNumberDataModel(final String callNumber) {
            mCallNumber = callNumber;
        }

        @Override
        public String getData() {
            return mCallNumber;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_CALL_BUTTON;
        }
    }
}
