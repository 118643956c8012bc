/*
 * Shows one list row per document batch, each row inflated from list_item_tod_batch and bound from
 * a TODBatchDataModel. A row is created only when ListView supplies no recycled view, and the
 * ViewHolder stored as its tag caches the four text fields so rebinding skips findViewById. The
 * nested data model is filled through chained setters, exposes the confirmation number as its data
 * and always reports type 0.
 */
package com.vellaria.transflonowplus.ui.adapters.ondemand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.util.LogUtils;

import java.util.List;

public class TODBatchAdapter extends ArrayAdapter<TODBatchAdapter.TODBatchDataModel> {

    private LayoutInflater mInflater;
    private Context mContext;
    private static final String TAG = LogUtils.makeLogTag(TODBatchAdapter.class);

    public TODBatchAdapter(Context context, List<TODBatchDataModel> objects) {
        super(context, R.layout.list_item_tod_batch, objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;

    }



    /**
     * Position doubles as the id, so ids do not stay with an item after the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_tod_batch, parent, false);
            assert convertView != null;
            convertView.setTag(new ViewHolder(convertView));
        }

        final TODBatchDataModel todBatch = getItem(position);



        // Every value is a String, so setText shows it as text and a null field leaves the
        // TextView empty; if a field became an int, setText would treat it as a resource id
        // instead.
        final ViewHolder tag = (ViewHolder) convertView.getTag();
        tag.DocumentTitle.setText(todBatch.getmDocumentTitle());
        tag.DaysToExpire.setText(todBatch.getmDaysToExpire());
        tag.NoOfPages.setText(todBatch.getmNoPages());
        tag.BatchTimestamp.setText(todBatch.getmTimestamp());

        return convertView;
    }

    private class ViewHolder {
        private TextView DocumentTitle;
        private TextView BatchTimestamp;
        private TextView NoOfPages;
        private TextView DaysToExpire;

        private ViewHolder(View root) {
            DocumentTitle = (TextView) root.findViewById(R.id.list_item_tod_document_title);
            BatchTimestamp = (TextView) root.findViewById(R.id.list_item_tod_timestamp);
            NoOfPages = (TextView) root.findViewById(R.id.list_item_tod_no_pages);
            DaysToExpire = (TextView) root.findViewById(R.id.list_item_tod_expiration_days);

        }


    }

    /**
     * Carries display-ready strings for one batch plus the confirmation number, the only value the
     * constructor sets; the other fields stay null until their setters run.
     */
    public static class TODBatchDataModel implements DelegateAdapterDataModel<String> {
        private String mDocumentTitle;
        private String mTimestamp;
        private String mNoPages;
        private String mDaysToExpire;
        private String CONFNUMBER;

        public TODBatchDataModel(String CONFNUMBER) {
            this.CONFNUMBER = CONFNUMBER;
        }

        public String getCONFNUMBER() {
            return CONFNUMBER;
        }

        /**
         * Each setter returns this, so a model can be built in one chain such as new
         * TODBatchDataModel(conf).setmDocumentTitle(title).setmNoPages(pages).
         */
        public TODBatchDataModel setCONFNUMBER(String CONFNUMBER) {
            this.CONFNUMBER = CONFNUMBER;
            return this;
        }

        public String getmDocumentTitle() {
            return mDocumentTitle;
        }

        public TODBatchDataModel setmDocumentTitle(String mDocumentTitle) {
            this.mDocumentTitle = mDocumentTitle;
            return this;
        }

        public String getmTimestamp() {
            return mTimestamp;
        }

        public TODBatchDataModel setmTimestamp(String mTimestamp) {
            this.mTimestamp = mTimestamp;
            return this;
        }

        public String getmNoPages() {
            return mNoPages;
        }

        public TODBatchDataModel setmNoPages(String mNoPages) {
            this.mNoPages = mNoPages;
            return this;
        }

        public String getmDaysToExpire() {
            return mDaysToExpire;
        }

        public TODBatchDataModel setmDaysToExpire(String mDaysToExpire) {
            this.mDaysToExpire = mDaysToExpire;
            return this;
        }


        @Override
        public String getData() {
            return CONFNUMBER;
        }



        /**
         * A fixed 0 puts every batch under the same view type when used with a type-based delegate
         * adapter.
         */
        @Override
        public int getType() {
            return 0;
        }



    }
}
