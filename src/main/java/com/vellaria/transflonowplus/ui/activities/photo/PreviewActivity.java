/*
 * Shows a zoomable preview of a batch document's bitonal image and lets the user change its
 * document or photo type, returning the updated BatchDocHelper to the caller. Callers build the
 * launch intent with getLaunchIntent, and onCreate reads the same extras back. onCreate then loads
 * the image bounded by the screen's shorter side and wires a button that either opens
 * ChooseDoctypeDialogFragment or applies a type directly. Each choice arrives in onDoctypeChosen,
 * which rewrites the helper's name and value, refreshes the title and sets RESULT_OK carrying the
 * helper.
 */
package com.vellaria.transflonowplus.ui.activities.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchDocHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.photo.ImageViewTouch;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.images.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

	private static final String TAG = Log.getNormalizedTag(PreviewActivity.class);

	private static final String EXTRA_DOC_HELPER = "doc_helper_extra";
	private static final String EXTRA_DOC_TYPES_LIST = "doc_types_list_extra";
	private static final String EXTRA_UPLOAD_TYPE = "upload_type_extra";

	private BatchDocHelper mBatchDocHelper;
	private ArrayList<DocTypeModel> mDocTypesList;
	private String mUploadType;

	public static Intent getLaunchIntent(Context context,
									BatchDocHelper batchDocHelper,
									ArrayList<DocTypeModel> docTypesList,
									String uploadType) {
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra(EXTRA_DOC_HELPER, batchDocHelper);
		intent.putParcelableArrayListExtra(EXTRA_DOC_TYPES_LIST, docTypesList);
		intent.putExtra(EXTRA_UPLOAD_TYPE, uploadType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_photo);

		// Backing out without choosing a type therefore reports RESULT_CANCELED; onDoctypeChosen
		// replaces this default later.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		mBatchDocHelper = intent.getParcelableExtra(EXTRA_DOC_HELPER);
		// Without a helper there is no image path or title, so the activity finishes with an error
		// result.
		if (mBatchDocHelper == null) {
			setReturnError(getString(R.string.error_cannot_load_image));
			return;
		}
		setTitle();
		mDocTypesList = intent.getParcelableArrayListExtra(EXTRA_DOC_TYPES_LIST);
		mUploadType = intent.getStringExtra(EXTRA_UPLOAD_TYPE);

		ImageViewTouch previewTouch = (ImageViewTouch) findViewById(R.id.iv_photo_touch);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels, screenHeight = metrics.heightPixels;
		// The shorter screen side is passed as both size arguments to the loader. For example, a
		// 1080x1920 display gives 1080 and 1080.
		int min = screenWidth < screenHeight ? screenWidth : screenHeight;

		Bitmap bitmap = null;
		// A load failure is only printed. The preview then stays without an image, and the type
		// button still works.
		try {
			bitmap = ImageLoader.loadFromUri(this, Uri.fromFile(new File(mBatchDocHelper.getBitonalPath())).toString(), min, min);
			previewTouch.setImageBitmapReset(bitmap, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Button btnChangeDocType = (Button) findViewById(R.id.btn_change_doc_type);
		// Any upload type other than exactly "Document" gets the photo-type wording.
		btnChangeDocType.setText("Document".equals(mUploadType) ? R.string.label_button_change_doc_type : R.string.label_button_change_photo_type);
		if (mDocTypesList == null || mDocTypesList.size() == 0) {
			btnChangeDocType.setVisibility(View.GONE);
		}

		btnChangeDocType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden in this case. This branch therefore applies the upload type
				// itself as the id, with an empty name.
				if (mDocTypesList == null || mDocTypesList.size() == 0) {
					onDoctypeChosen(new DocTypeModel(mUploadType, ""));
				} else {
					DialogFragment dialogFragment = ChooseDoctypeDialogFragment.getInstance(mDocTypesList, "Document".equals(mUploadType) ? R.string.dialog_title_choose_doctype : R.string.dialog_title_choose_phototype);
					dialogFragment.show(getSupportFragmentManager(), "choose_doc_type_dialog");
				}
			}
		});
	}

	@Override
	public void onDoctypeChosen(DocTypeModel doctype) {
		// The type id becomes the helper's name and its display name becomes the value; setTitle
		// reads both back.
		mBatchDocHelper.setName(doctype.getId());
		mBatchDocHelper.setValue(doctype.getName());

		setTitle();

		Intent intent = new Intent();
		intent.putExtra("chosen_doctype_extra", mBatchDocHelper);
		setResult(RESULT_OK, intent);
	}

	private void setTitle() {
		StringBuilder titleBuilder = new StringBuilder();
		// A value of "Invoice" with name "INV" gives "Invoice (INV)". A null value leaves the
		// builder empty, so the title is just "INV".
		titleBuilder.append(mBatchDocHelper.getValue() == null ? "" : mBatchDocHelper.getValue() + " ");
		if (titleBuilder.length() > 0) {
			titleBuilder.append("(").append(mBatchDocHelper.getName()).append(")");
		} else {
			titleBuilder.append(mBatchDocHelper.getName());
		}
		super.setTitle(titleBuilder.toString());
	}

	private void setReturnError(String error) {
		Intent intent = new Intent();
		intent.putExtra("error", error);
		// RESULT_FIRST_USER separates this failure from a plain cancel, and the "error" extra
		// carries the message.
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}

}
