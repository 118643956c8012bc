/*
 * Builds the row of three load actions: open the load's messages, open the tracking map, and start
 * a scan through a callback. getView inflates a new row and holder on every call, without using
 * convertView. It then wires each button's listener from the HeaderButtonsDataModel's recipient
 * id, load and event listener. Next it hides the messages button when the recipient's workflow
 * customization asks for that, and enables or disables the map button from the model's flag. The
 * listeners capture these values in closures, so each bind installs fresh ones that belong to that
 * model.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.activities.loads.TrackingActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = LoadFullInfoItemTypes.TYPE_HEADER_BUTTONS)
public class HeaderButtonsDelegateAdapter extends DelegateAdapter {

    @Override
    public View getView(
            final View convertView,
            final ViewGroup parent,
            final LayoutInflater inflater,
            final Object item) {
        // Rejects any other model type before the cast below.
        if (!(item instanceof HeaderButtonsDataModel)) {
            throw new IllegalArgumentException("Item must be instance of DirectionalDataModel");
        }

        View listItem;
        HeaderButtonsDataModel dataModel = (HeaderButtonsDataModel) item;
        // Always inflates a new view, so listeners, visibility and enabled state never carry over
        // from an earlier bind.
        listItem = inflater.inflate(
                R.layout.list_item_delivery_info_buttons,
                parent,
                false);
        assert listItem != null;

        HeaderButtonsViewHolder viewHolder = new HeaderButtonsViewHolder(listItem);

        viewHolder.setOnClickListeners(
                dataModel.getRecipientId(),
                dataModel.getLoad(),
                dataModel.getListener());

        // The recipient lookup runs twice: once for the null check and once to read the
        // customization. An unknown recipient id returns null and leaves the messages button
        // visible.
        if (
                Chest.getUserHelper(parent.getContext()).getRecipient(dataModel.getRecipientId()) != null
                        &&
                        Chest.getUserHelper(parent.getContext()).getRecipient(dataModel.getRecipientId())
                                .getLoadWorkflowCustomization().isHideLoadMessageButton()) {
            viewHolder.showLoadMessageButtom(false);
        } else {
            viewHolder.showLoadMessageButtom(true);
        }


        // The map button's enabled state is set both ways from the model flag.
        if (dataModel.isLoadViewBtnDisabled()) {
            viewHolder.mMapViewButton.setEnabled(false);
        } else {

            viewHolder.mMapViewButton.setEnabled(true);
        }
        // The holder is stored in the tag, but this getView never reads it back because it always
        // inflates.
        listItem.setTag(viewHolder);


        return listItem;
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class HeaderButtonsViewHolder {
        /**
         * Tag for the debug log written when the messages button is tapped.
         */
        private static final String TAG = Log.getNormalizedTag(HeaderButtonsViewHolder.class);

        private Button mLoadMessagesButton;
        private Button mMapViewButton;
        private Button mTransfloScanButton;


        /**
         * Requires all three buttons in the layout, and throws IllegalArgumentException naming the
         * first missing id.
         */
        public HeaderButtonsViewHolder(final View rootView) {
            mLoadMessagesButton = rootView.findViewById(R.id.btn_delivery_messages);
            if (mLoadMessagesButton == null) {
                throw new IllegalArgumentException(
                        "Root view must contain Button " +
                                "with id == R.id.btn_delivery_messages");
            }

            mMapViewButton = rootView.findViewById(R.id.btn_delivery_map);
            if (mMapViewButton == null) {
                throw new IllegalArgumentException(
                        "Root view must contain Button " +
                                "with id == R.id.btn_delivery_map");
            }

            mTransfloScanButton = rootView.findViewById(R.id.btn_delivery_scan_with_mobile_loads);
            if (mTransfloScanButton == null) {
                throw new IllegalArgumentException(
                        "Root view must contain Button " +
                                "with id == R.id.btn_delivery_scan_with_mobile_loads");
            }
        }

        /**
         * The buttons have no listeners until this runs. Each anonymous listener keeps the
         * recipient id, load and listener passed in here.
         */
        public void setOnClickListeners(
                final String recipientId,
                final LoadShortModel load,
                final LoadInfoAdapter.OnLoadViewEvents listener
        ) {
            mLoadMessagesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "mRecipientId = " + recipientId);

                    Context context = v.getContext();

                    // With a null load the messages tap does nothing. Otherwise
                    // MessageIntentBuilder builds an intent for this recipient and load, and the
                    // intent is started from the button's context.
                    if (load != null) {

                        MessageIntentBuilder builder = new MessageIntentBuilder(context, recipientId)
                                .setLoad(load);

                        Intent intent = builder.buildMessageIntent();
                        context.startActivity(intent);
                    }
                }
            });

            mMapViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Opens TrackingActivity with the load id under "delivery_id" and the
                    // recipient id under "recipient_id".
                    Intent intent = new Intent(context, TrackingActivity.class);
                    intent.putExtra("delivery_id", load.getId());
                    intent.putExtra("recipient_id", recipientId);
                    context.startActivity(intent);
                }
            });

            mTransfloScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The scan is handed to the adapter's OnLoadViewEvents listener instead of
                    // starting anything from this row.
                    listener.onScanDialogEnabled();
                }
            });


        }

        /**
         * Uses GONE rather than INVISIBLE when hiding, so the hidden button takes no space.
         */
        public void showLoadMessageButtom(boolean show) {
            if (show)
                mLoadMessagesButton.setVisibility(View.VISIBLE);
            else
                mLoadMessagesButton.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class HeaderButtonsDataModel implements DelegateAdapterDataModel<LoadInfoAdapter.OnLoadStateCallbacks> {

        private LoadShortModel mLoad;
        private final String recipientId;
        private final LoadInfoAdapter.OnLoadViewEvents listener;
        private final boolean loadViewBtnDisabled;

        public HeaderButtonsDataModel(final String recipientId,
                                      final LoadShortModel load,
                                      final LoadInfoAdapter.OnLoadViewEvents listener,
                                      final boolean loadViewBtnDisabled

        ) {

            this.recipientId = recipientId;
            this.mLoad = load;
            this.listener = listener;
            this.loadViewBtnDisabled = loadViewBtnDisabled;

        }

        @Override
        public LoadInfoAdapter.OnLoadStateCallbacks getData() {
            return null;
        }

        @Override
        public int getType() {
            return LoadFullInfoItemTypes.TYPE_HEADER_BUTTONS;
        }

        public LoadInfoAdapter.OnLoadViewEvents getListener() {
            return listener;
        }

        public String getRecipientId() {
            return recipientId;
        }

        public LoadShortModel getLoad() {
            return mLoad;
        }

        public boolean isLoadViewBtnDisabled() {
            return loadViewBtnDisabled;
        }


    }
}
