/*
 * Backs an ArrayAdapter list of load scan rows, each either a named load or a plain scan message.
 * A load row shows its name, and a tap on its scan icon hands that load's LoadShortModel to the
 * LoadScanIconListener. A message row shows its text on a light blue background with the icon made
 * inert. Rows are inflated once and keep their child views in a ViewHolder tag. Both models report
 * type 0, so getView tells the two kinds apart only by their runtime class.
 */
package com.vellaria.transflonowplus.ui.adapters.loads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;

import java.util.List;

public class LoadsScanAdapter extends ArrayAdapter<LoadsScanAdapter.LoadScanItem> {

    private LayoutInflater mInflater;
    public interface LoadScanIconListener {
        public void startLoadScan(LoadShortModel model);
    }
    /**
     * Called on a scan-icon tap with no null check, so it must be non-null whenever a load row can
     * be tapped.
     */
    private LoadScanIconListener scannedIconListener;

    /**
     * The row position serves as the id, not the item's mId, so an id names a slot rather than a
     * load.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public LoadsScanAdapter(Context context,
                            List<LoadScanItem> objects,
                            LoadScanIconListener scannedIconListener) {
        super(context, R.layout.list_item_load_scan_details, objects);
        mInflater = LayoutInflater.from(context);
        this.scannedIconListener = scannedIconListener;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup viewGroup) {

        // Only a fresh row is inflated and tagged; a recycled rootView already carries its
        // ViewHolder, which the cast below relies on.
        if(rootView == null) {
            rootView = mInflater.inflate(R.layout.list_item_load_scan_details, viewGroup, false);
            assert rootView != null;
            rootView.setTag(new ViewHolder(rootView));
        }

        final LoadScanItem item = getItem(position);
        ViewHolder holder = (ViewHolder) rootView.getTag();
        // A ShortLoadInfoDataModel shows its load name. It clears any background left by a message
        // row and binds a new listener that captures this item.
        if(item instanceof ShortLoadInfoDataModel) {
            holder.mBolView.setText(((ShortLoadInfoDataModel)item).getLoadName());
            holder.mContainer.setBackgroundResource(0);
            holder.mScanedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    scannedIconListener.startLoadScan(((ShortLoadInfoDataModel)item).getShortModel());
                }
            });
        } else {
            // Message rows drop any listener left from a recycled load row and make the icon
            // unclickable before showing the message.
            holder.mScanedIcon.setOnClickListener(null);
            holder.mScanedIcon.setClickable(false);
            holder.activeGenericScan(item.getmScanMessage());
        }
        return rootView;
    }

    /**
     * Looks up the three child views once per inflated row; the layout must hold a LinearLayout
     * container and an ImageView icon under these ids.
     */
    private class ViewHolder {
        private TextView mBolView;
        private ImageView mScanedIcon;
        private LinearLayout mContainer;

        private ViewHolder(View rootView) {
            mBolView = (TextView)rootView.findViewById(R.id.list_item_text);
            mScanedIcon = (ImageView)rootView.findViewById(R.id.ic_load_scanned);
            mContainer = (LinearLayout)rootView.findViewById(R.id.ll_loads_scan_item_container);
        }

        public void activeGenericScan(String scanText) {
            mBolView.setText(scanText);
            mContainer.setBackgroundResource(R.color.light_blue_bg);
        }
    }

    /**
     * Base row model: the id-only constructor leaves an empty message, the message-only one leaves
     * id 0; getData boxes the id.
     */
    public static class LoadScanItem implements DelegateAdapterDataModel<Long> {
        protected long mId;
        protected String mScanMessage;

        public LoadScanItem(long mId) {
            this.mId = mId;
            mScanMessage = "";
        }

        public LoadScanItem(String mScanMessage) {
            this.mId = 0;
            this.mScanMessage = mScanMessage;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public Long getData() {
            return getId();
        }

        public long getId() {
            return mId;
        }

        public void setId(long mId) {
            this.mId = mId;
        }

        public String getmScanMessage() {
            return mScanMessage;
        }
    }

    /**
     * A load row; its name and short model stay null until their setters run, and getView reads
     * the name for the text and passes the model to the listener.
     */
    public static class ShortLoadInfoDataModel extends LoadScanItem implements DelegateAdapterDataModel<Long> {

        private String mLoadName;
        private LoadShortModel shortModel;

        public ShortLoadInfoDataModel(long mId) {
            super(mId);
        }

        public String getLoadName() {
            return mLoadName;
        }

        public void setLoadName(String mLoadName) {
            this.mLoadName = mLoadName;
        }

        public LoadShortModel getShortModel() {
            return shortModel;
        }

        public void setShortModel(LoadShortModel shortModel) {
            this.shortModel = shortModel;
        }

        @Override
        public int getType() {
            return 0;
        }
    }
}
