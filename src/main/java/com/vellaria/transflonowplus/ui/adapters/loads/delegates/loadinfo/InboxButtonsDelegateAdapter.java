/*
 * Renders the accept and decline button row of the load info list. getView accepts only an
 * InboxButtonsDataModel and inflates the layout only when no recycled view is given. It stores a
 * view holder in the view's tag and, on every call, points that holder at the model's callbacks
 * listener. The holder installs both click handlers once in its constructor. Those handlers read
 * whatever listener the holder holds at click time, so a reused row forwards clicks to the
 * listener of the item it currently shows.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_BUTTONS)
public class InboxButtonsDelegateAdapter extends DelegateAdapter {

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

        // Any other item is rejected with an exception before the cast, so a mismatch between item
        // type and adapter surfaces at once instead of as a ClassCastException.
        if (!(item instanceof InboxButtonsDataModel)) {
            throw new IllegalArgumentException("Item must be instance of InboxButtonsDataModel");
        }
        InboxButtonsDataModel dataModel = (InboxButtonsDataModel) item;

        // A null convertView means there is nothing to recycle; the holder kept in the new view's
        // tag lets later binds of this row skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_delivery_info_action_buttons, parent, false);

            //noinspection ConstantConditions
            assert convertView != null;
            final InboxButtonsViewHolder viewHolder = new InboxButtonsViewHolder(convertView);
            viewHolder.setOnDeliveryFullInfoCallbacksListener(dataModel.getData());
            convertView.setTag(viewHolder);
        }

        // Runs for new and recycled rows alike, so the buttons always call back into the listener
        // of the item being bound now rather than the one present when the row was created.
        final InboxButtonsViewHolder holder = (InboxButtonsViewHolder) convertView.getTag();
        holder.setOnDeliveryFullInfoCallbacksListener(dataModel.getData());

        return convertView;
    }

    public static class InboxButtonsDataModel implements DelegateAdapterDataModel<LoadInfoAdapter.OnLoadStateCallbacks>{

        /**
         * Handed back as the model's data; the adapter passes it on to the view holder.
         */
        private final LoadInfoAdapter.OnLoadStateCallbacks mListener;

        public InboxButtonsDataModel(LoadInfoAdapter.OnLoadStateCallbacks listener){
            mListener = listener;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_BUTTONS;
        }

        @Override
        public LoadInfoAdapter.OnLoadStateCallbacks getData() {
            return mListener;
        }
    }

    public static class InboxButtonsViewHolder{

        private Button mAcceptButton;
        private Button mDeclinedButton;
        /**
         * Read when a button is clicked, not captured when the handlers are built, so
         * setOnDeliveryFullInfoCallbacksListener can swap it on a reused row.
         */
        private LoadInfoAdapter.OnLoadStateCallbacks mListener;

        public InboxButtonsViewHolder(View rootView) {

            // Both buttons must exist in the inflated layout; a missing id fails here with an
            // exception instead of later on a click.
            mAcceptButton = (Button) rootView.findViewById(R.id.btn_delivery_accept);
            if (mAcceptButton == null) {
                throw new IllegalArgumentException("Root view must contain Button with id == R.id.btn_delivery_accept");
            }

            mDeclinedButton = (Button) rootView.findViewById(R.id.btn_delivery_decline);
            if (mDeclinedButton == null) {
                throw new IllegalArgumentException("Root view must contain Button with id == R.id.btn_delivery_decline");
            }

            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeliveryAccepted();
                }
            });
            mDeclinedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeliveryDeclined();
                }
            });
        }

        public void setOnDeliveryFullInfoCallbacksListener(LoadInfoAdapter.OnLoadStateCallbacks listener) {
            mListener = listener;
        }

    }
}
