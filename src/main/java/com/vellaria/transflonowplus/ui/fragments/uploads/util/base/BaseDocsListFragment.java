/*
 * Abstract list fragment that collects the scanned "Document" pages of one upload batch for one
 * recipient, and lets the user add, preview and remove them. The host activity must implement
 * OnUserNavigationListener, or onAttach fails. onCreate takes the recipient from the arguments and
 * the batch and page list from either the arguments or saved state, then picks the UploadHelper
 * that matches mUploadFor. onViewCreated fills mPartsList from the batch and binds an
 * UploadsAdapter that wraps that same list object, so every change to mPartsList only needs
 * notifyDataSetChanged. New pages arrive through onAddNewBatchPart and preview results, and
 * getBatch merges the list back into mBatchHelper for the caller.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchDocHelper;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.photo.PreviewActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.VersionsUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for any "list type" uploads fragment.
 *
 */
public abstract class BaseDocsListFragment extends BaseListFragment
        implements UploadsFragment, View.OnClickListener {
    private static final String TAG = Log.getNormalizedTag(BaseDocsListFragment.class);

    /**
     * Values for mImageFrom, which records where the last image came from so forceRetake can
     * repeat the same source.
     */
    protected static final int GALLERY = 0;
    protected static final int CAMERA = 1;

    /**
     * Request codes for startActivityForResult; of these only REQUEST_PREVIEW is handled by this
     * class's onActivityResult.
     */
    protected static final int REQUEST_TAKE_PHOTO = 3892;
    protected static final int REQUEST_IMAGE_FROM_GALLERY = 3893;
    protected static final int REQUEST_PREVIEW = 3894;

    /**
     * Bundle keys for onSaveInstanceState; onCreate reads the same keys back when restoring.
     */
    private static final String OUT_STATE_SELECTED_POSITION = "selected_position_key";
    protected static final String OUT_STATE_PHOTO_FILE_URI = "photo_file_uri_out_state";
    protected static final String OUT_STATE_UPLOAD_PARTS =  "upload_parts_out_state";
    protected static final String OUT_STATE_IMAGE_FROM = "image_from_out_state";

    /**
     * Batch being edited; it comes from the arguments on first creation, from saved state after
     * recreation, and is replaced by setBatch.
     */
    protected BatchHelper mBatchHelper;
    protected RecipientHelper mRecipientHelper;
    /**
     * Chosen in onCreate from mUploadFor; stays null for "photo_scan" when no helper matches the
     * batch's division id.
     */
    protected UploadHelper mUploadHelper;
    // Key used to mark for witch aspect of a recipient this upload is for.
    // Possible values [doc_scan|accidents|claims|photo_scan]
    protected String mUploadFor;
    /**
     * List of uploaded documents.
     */
    protected List<BatchDocHelper> mPartsList;
    /**
     * Workflow helper.
     */
    protected OnUserNavigationListener mListener;
    /**
     * List adapter instance. To display list of documents.
     */
    protected UploadsAdapter mAdapter;

    protected String mUploadRequestSource;

    /**
     * Kept across recreation through saved state; it is not assigned anywhere else in this class.
     */
    protected Uri mPhotoFileUri;
    protected int mImageFrom;
    /**
     * -1 means no row is selected, and while it is -1 a preview result is ignored.
     */
    protected int mSelectedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails fast at attach time, so later code can call mListener without checking
        // its type.
        try {
            mListener = (OnUserNavigationListener) activity;
        } catch (ClassCastException cce) {
            throw new IllegalStateException("Activity must implement OnNextListener interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Getting on witch activity this fragment belongs to
        mUploadFor = args.getString("uploads_for_extra");
        // Recipient this upload is for
        mRecipientHelper = args.getParcelable("recipient_model_extra");

        // On a fresh start the batch comes from the arguments and the page list starts empty.
        // After recreation both come from saved state, so edits made through setBatch or in the
        // list survive. The recipient is always read from the arguments, even though
        // onSaveInstanceState also writes it.
        if (savedInstanceState == null) {
            mPartsList = new ArrayList<>();
            mBatchHelper = args.getParcelable("upload_model_extra");
        } else {
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            mPartsList = savedInstanceState.getParcelableArrayList(OUT_STATE_UPLOAD_PARTS);
            mPhotoFileUri = savedInstanceState.getParcelable(OUT_STATE_PHOTO_FILE_URI);
            mImageFrom = savedInstanceState.getInt(OUT_STATE_IMAGE_FROM);
            mSelectedPosition = savedInstanceState.getInt(OUT_STATE_SELECTED_POSITION);
        }

        // A switch on a null String throws NullPointerException, so the "uploads_for_extra"
        // argument is required. An unknown value throws UnsupportedOperationException.
        switch (mUploadFor) {
            case "doc_scan":
                mUploadHelper = mRecipientHelper.getDocuments();
                break;
            case "accidents":
                mUploadHelper = mRecipientHelper.getAccidents();
                break;
            case "claims":
                mUploadHelper = mRecipientHelper.getClaims();
                break;
            case "photo_scan":
                // Takes the first photo-scan helper whose upload name equals the batch's division
                // id; if none matches, mUploadHelper stays null and no instructions are shown.
                List<UploadHelper> piList = mRecipientHelper.getPhotoScan();
                for (UploadHelper hlp : piList) {
                    if (hlp.getmUploadName().equals(mBatchHelper.getmPhotoScanDivisionId())) {
                        mUploadHelper = hlp;
                        break;
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("Uploads for '" + mUploadFor + "' not supported");
        }
        // Instructions are added only when a helper exists and its text is non-empty. They open
        // automatically only when the host is a BaseUploadsActivity showing its first screen.
        if (!(mUploadHelper == null || StringUtils.isEmpty(mUploadHelper.getScanningInstructions()))) {
            addInstructionalButton(mUploadHelper.getScanningInstructions());

            if (getActivity() instanceof BaseUploadsActivity) {
                if (((BaseUploadsActivity) getActivity()).ismIsFirstScreen()) {
                    ((BaseActivity) getActivity()).OpenInstructionalPageForResult(
                            mUploadHelper.getScanningInstructions());
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must contain both buttons, android.R.id.empty and
        // R.id.tv_recipient_name; a missing id makes the lookups below throw NullPointerException.
        View view = inflater.inflate(getLayoutResId(), container, false);

        Button btn = (Button) view.findViewById(R.id.btn_add_existing);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.btn_camera_scan);
        btn.setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(android.R.id.empty);
        // The empty-list string is parsed as HTML, so markup in that resource is rendered as
        // styled text.
        Spanned text = Html.fromHtml(getString(getEmptyResId()));
        FontUtil.setLightTypeface(tv);
        tv.setText(text);

        tv = (TextView) view.findViewById(R.id.tv_recipient_name);
        tv.setText(" " + RecipientHelper.buildRecipientFullName(mRecipientHelper));
        FontUtil.setMediumTypeface(tv);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is rebuilt from the batch only on a fresh start; after recreation mPartsList
        // already holds the saved pages, and rebuilding would discard pages not yet merged into
        // the batch.
        if (savedInstanceState == null) restoreDocumentsListFromBatch();
        // The adapter wraps mPartsList itself, so the add, set and remove calls elsewhere show up
        // after notifyDataSetChanged.
        mAdapter = new UploadsAdapter(getActivity(), mPartsList);
        setListAdapter(mAdapter);
    }

    /**
     * Keeps only batch docs typed "Document", so photos in the same batch never appear in this
     * list. If the batch has no doc list, mPartsList is left untouched.
     */
    protected void restoreDocumentsListFromBatch() {
        List<BatchDocHelper> helpers = mBatchHelper.getBatchDocs();
        if (helpers != null) {
            mPartsList.clear();

            for (BatchDocHelper batchDocHelper : helpers) {
                if ("Document".equals(batchDocHelper.getType())) {
                    mPartsList.add(batchDocHelper);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionListener();
        // Subclass hook, run once the activity exists.
        placeProperLabeledButton();
    }

    /**
     * Simple onClick listener.
     *
     * @param v clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_existing:
                onAddExistingRequest();
                break;
            case R.id.btn_camera_scan:
                onCameraScanRequest();
                break;
        }
    }

    protected abstract void placeProperLabeledButton();

    protected void onAddExistingRequest() {
        // The source is recorded before the request so that forceRetake can later repeat it.
        mImageFrom = GALLERY;
        requestAddExistingImage();
    }

    protected void onCameraScanRequest() {
        mImageFrom = CAMERA;
        requestCameraScan();
    }

    protected abstract void requestCameraScan();

    private void requestAddExistingImage() {
        Intent intent;
        // On KitKat and later the document picker is limited to openable images; older versions
        // pick from the MediaStore external images. Either result returns with
        // REQUEST_IMAGE_FROM_GALLERY.
        if (VersionsUtils.atLeastKitKat()) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
    }

    public void forceRetake() {
        // mImageFrom defaults to 0, which equals GALLERY, so a retake before any request opens the
        // gallery picker.
        switch (mImageFrom) {
            case GALLERY:
                requestAddExistingImage();
                break;
            case CAMERA:
                requestCameraScan();
                break;
        }
    }

    @Override
    public boolean hasData() {
        return mPartsList.size() > 0;
    }

    @Override
    public void setBatch(BatchHelper batch) {
        if (batch != null) {
            // The recipient ids are compared before mBatchHelper is replaced, because afterwards
            // the old id is gone. A clone from a different recipient is invalidated; a null batch
            // is ignored. mPartsList is left as is and the adapter is only told to redraw.
            boolean sameRecipient = Boolean.valueOf(batch.getRecipientId().equals(mBatchHelper.getRecipientId()));
            mBatchHelper = batch.clone();

            if (!sameRecipient) mBatchHelper.invalidate();

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public BatchHelper getBatch(String uploadType) {
        // After the loop, type holds the type of the last page, or "" when the list is empty.
        String type = "";
        List<BatchDocHelper> clonnedParts = new ArrayList<>();

        for (BatchDocHelper help : mPartsList) {
            clonnedParts.add(help.clone());
            type = help.getType();
        }

        List<BatchDocHelper> docsToExtract;
        // The batch's docs of the other type are kept as they are, not cloned. Example: pages
        // [Document, Document] give type "Document", so the result is two cloned pages followed by
        // every "Photo" already in the batch. Any other type value adds only the clones.
        switch (type) {
            case "Photo":
                docsToExtract = mBatchHelper.getBatchDocs();
                for (BatchDocHelper help : docsToExtract) {
                    if (help.getType().equals("Document")) {
                        clonnedParts.add(help);
                    }
                }
                break;
            case "Document":
                docsToExtract = mBatchHelper.getBatchDocs();
                for (BatchDocHelper help : docsToExtract) {
                    if (help.getType().equals("Photo")) {
                        clonnedParts.add(help);
                    }
                }
                break;
            case "":

                break;
        }

        // With no pages the batch's document list is left unchanged instead of being cleared.
        if (clonnedParts.size() > 0) {
            mBatchHelper.setDocuments(clonnedParts);
        }

        return mBatchHelper;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
        outState.putParcelable("upload_model_extra", mBatchHelper);
        outState.putParcelable(OUT_STATE_PHOTO_FILE_URI, mPhotoFileUri);
        // The cast holds because mPartsList is created as an ArrayList in onCreate or comes from
        // getParcelableArrayList.
        outState.putParcelableArrayList(OUT_STATE_UPLOAD_PARTS, (ArrayList<? extends Parcelable>) mPartsList);
        outState.putInt(OUT_STATE_IMAGE_FROM, mImageFrom);
        outState.putInt(OUT_STATE_SELECTED_POSITION, mSelectedPosition);
    }

    public void onAddNewBatchPart(Bundle data) {
        // A null bundle is ignored. A bundle without a thumbnail shows the external-storage error
        // and adds nothing.
        if (data != null) {
            Uri thumb = data.getParcelable("thumb_extra");
            if (thumb == null) {
                showError(new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE));
                return;
            }

            String photoImage = data.getString("photo_image_extra");
            String croppedImage = data.getString("cropped_image_extra");
            String bitonalImage = data.getString("bitonal_image_extra");
            DocTypeModel doc = data.getParcelable("chosen_doctype_extra");

            // The doc type's id becomes the page name and its display name becomes the value; the
            // adapter shows these as title and description.
            BatchDocHelper helper = new BatchDocHelper();
            helper.setName(doc.getId());
            helper.setValue(doc.getName());
            helper.setType("Document");
            helper.setOriginalPath(photoImage);
            helper.setCroppedPath(croppedImage);
            helper.setBitonalPath(bitonalImage);
            helper.setThumbUri(thumb);

            mPartsList.add(helper);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected abstract ArrayList<DocTypeModel> getProperDoctypes();

    @Override
    public void onListItemClick(ListView l, View view, int pos, long id) {
        Log.d(TAG, "onListItemClick");
        // The position is remembered so the preview result can replace the same row in
        // onActivityResult.
        mSelectedPosition = pos;
        Intent i = PreviewActivity.getLaunchIntent(getActivity(),
                mPartsList.get(mSelectedPosition), getProperDoctypes(), "Document");
        startActivityForResult(i, REQUEST_PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PREVIEW:
                // RESULT_OK is -1, so result code 1 is a separate error outcome. On success the
                // returned BatchDocHelper, sent under "chosen_doctype_extra", replaces the
                // selected row. On error an "error" value of -1 means no message to show.
                if (resultCode == Activity.RESULT_OK && mSelectedPosition > -1) {
                    mPartsList.set(mSelectedPosition,
                            (BatchDocHelper) data.getParcelableExtra("chosen_doctype_extra"));
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode == 1) {
                    int errorResId = data.getIntExtra("error", -1);
                    if (errorResId > -1) showError(errorResId);
                }
                break;
        }
    }

    /**
     * Row adapter over the fragment's mPartsList; the remove button edits that list and
     * mBatchHelper directly.
     */
    protected class UploadsAdapter extends ArrayAdapter<BatchDocHelper> {

        private final LayoutInflater mInflater;
        private final Picasso mPicasso;

        public UploadsAdapter(Context context, List<BatchDocHelper> objects) {
            // The built-in layout given to super is never used, because getView always inflates
            // list_item_upload through createView.
            super(context, android.R.layout.simple_list_item_2, objects);
            mInflater = LayoutInflater.from(context);
            mPicasso = Picasso.with(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BatchDocHelper item = getItem(position);

            if (convertView == null) convertView = createView(parent);

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Numbers are one-based and zero-padded below ten: position 0 shows "01.", position 9
            // shows "10." and position 11 shows "12.".
            int ch = position + 1;
            if (ch < 10) {
                holder.numberTextView.setText("0" + ch + ".");
            } else {
                holder.numberTextView.setText(ch + ".");
            }
            // A recycled row may still have a load pending for its old item; cancelling it keeps a
            // late image from landing in the reused row.
            mPicasso.cancelRequest(holder.thumbImageView);
            mPicasso.load(item.getThumbUri()).into(holder.thumbImageView);

            // Both fields are cleared only when both are null; otherwise both are set, and either
            // one may still be null.
            if (item.getName() == null && item.getValue() == null) {
                holder.titleTextView.setText(null);
                holder.descTextView.setText(null);
            } else {
                holder.titleTextView.setText(item.getName());
                holder.descTextView.setText(item.getValue());
            }

            holder.removeButton.setTag(item);
            // The listener captures this row's position and item at bind time, and a fresh one
            // replaces it each time the row is rebound.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ib_upload_remove:

                            AlertDialog.Builder removeDialog = new AlertDialog.Builder(getContext());
                            removeDialog.setTitle(R.string.dialog_title_confirm);
                            removeDialog.setMessage(R.string.dialog_message_delete_scanned_page);
                            removeDialog.setCancelable(false);
                            removeDialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The captured position may be stale if the list shrank while
                                    // the dialog was open; removal is then skipped. The page is
                                    // also removed from the batch's docs by equality, so getBatch
                                    // will not bring it back.
                                    if (mPartsList.size() - 1 >= position) {
                                        mPartsList.remove(position);
                                        mBatchHelper.getBatchDocs().remove(item);
                                        UploadsAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                            removeDialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = removeDialog.create();
                            alert.show();

                            break;
                    }
                }
            });

            return convertView;
        }

        /**
         * Builds a row and stores its ViewHolder in the tag; getView relies on this tag when it
         * reuses convertView.
         */
        private View createView(ViewGroup parent) {
            View root = mInflater.inflate(R.layout.list_item_upload, parent, false);
            ViewHolder holder = new ViewHolder(root);
            // Disabled focus on image buttons to avoid messing with listview clicks.
            holder.removeButton.setFocusable(false);
            holder.removeButton.setFocusableInTouchMode(false);
            root.setTag(holder);
            return root;
        }

        /**
         * Holds the row's child views, looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            TextView numberTextView;
            TextView titleTextView;
            TextView descTextView;
            ImageView thumbImageView;
            ImageButton removeButton;

            public ViewHolder(View root) {
                numberTextView = (TextView) root.findViewById(R.id.tv_upload_number);
                titleTextView = (TextView) root.findViewById(R.id.tv_upload_doctype_id);
                descTextView = (TextView) root.findViewById(R.id.tv_upload_doctype_name);
                thumbImageView = (ImageView) root.findViewById(R.id.iv_upload_thumb);
                removeButton = (ImageButton) root.findViewById(R.id.ib_upload_remove);
            }
        }
    }

    /**
     * Subclass-provided string resource shown, as HTML, when the list is empty.
     */
    protected abstract int getEmptyResId();

    /**
     * Subclass-provided layout inflated in onCreateView; it must contain the views looked up
     * there.
     */
    protected abstract int getLayoutResId();
}
