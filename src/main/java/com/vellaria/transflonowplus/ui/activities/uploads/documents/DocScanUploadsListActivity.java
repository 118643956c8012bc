/*
 * Shows the scanned-document list for the document flow. It places the list fragment from the
 * intent extras on first creation only, and reports the fragment's "Document" batch. On next it
 * starts the document upload fields screen for a result, passing along the extras it is given.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.documents;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.documents.DocScanUploadsListFragment;
import com.vellaria.transflonowplus.util.Log;

public class DocScanUploadsListActivity extends BaseDocsListActivity {
    private static final String TAG = Log.getNormalizedTag(DocScanUploadsListActivity.class);
    private static final String UPLOADS_FRAGMENT = DocScanUploadsListFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // The fragment is placed only on first creation, so a recreated activity does not add a
        // second copy on top of the restored one.
        if (savedInstanceState == null) {
            placeProperFragment(UPLOADS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        return fragment.getBatch("Document");
    }

    @Override
    public void onNext(Bundle extras) {
        // Whatever extras the fragment supplies are forwarded as they are. This screen adds no
        // batch of its own.
        Intent intent = new Intent(this, DocScanUploadFieldsActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
