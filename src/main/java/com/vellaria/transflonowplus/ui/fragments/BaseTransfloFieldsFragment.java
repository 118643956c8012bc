/*
 * Collects a recipient's input fields on screen, checks them locally and then hands them to an
 * optional asynchronous validation step that subclasses supply. onCreate restores the recipient
 * and the first field id, onCreateView inflates one field per getViewsCount() entry, and
 * bindFieldConfigs must run after that to attach configs and pre-fill values from arguments,
 * registration data and external integration. Barcode scans leave through startActivityForResult
 * and return through onActivityResult, matched to a field by its view id. Server-side index checks
 * go through SendIndexValidationRequest, and the two dialog builders report their outcome to an
 * OnValidationDialogListener.
 */
package com.vellaria.transflonowplus.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.indexing.ValidateIndexFieldsOperation;
import com.vellaria.transflonowplus.ui.activities.barcode.BarCodeScannerActivity;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class BaseTransfloFieldsFragment extends BaseFragment
{
	private static final String TAG = Log.getNormalizedTag(BaseTransfloFieldsFragment.class);
	/**
	 * Request code for the barcode scanner; onActivityResult only acts on this code.
	 */
	private final int BARCODE_SCAN_REQUEST = 1;


	protected String mUploadRequestSource;
	protected RecipientHelper mRecipientHelper;
	protected TextView destinationLabel;
	private View mRoot;
	/**
	 * Fields in screen order; bindFieldConfigs pairs entry i with config i, and dialog positions
	 * index into this list.
	 */
	protected List<TransField> mTransFieldsList;
	/**
	 * Base id for the generated field views, kept across recreation so restored fields and pending
	 * barcode results keep the same ids.
	 */
	private int mFirstFieldId;

	protected int getLayoutResId()
	{
		return R.layout.fragment_input_fields;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fresh start reads the recipient from the fragment arguments, while recreation reads it
		// from the bundle written in onSaveInstanceState; both use the same key.
		if (savedInstanceState == null)
		{
			mRecipientHelper = getArguments().getParcelable("recipient_model_extra");
			assert mRecipientHelper != null;
			mFirstFieldId = new Random().nextInt();
		}
		else
		{
			mRecipientHelper = savedInstanceState.getParcelable("recipient_model_extra");
			assert mRecipientHelper != null;
			// If the saved bundle lacks the id, a new random base is used, so earlier barcode
			// requests would no longer find their field.
			mFirstFieldId = savedInstanceState.getInt("first_field_id", new Random().nextInt());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(getLayoutResId(), container, false);

		assert mRoot != null;

		destinationLabel = (TextView)mRoot.findViewById(R.id.tv_recipient_name);
		// The leading space separates the recipient name from the label text in front of it.
		destinationLabel.setText(String.format(" %s", RecipientHelper.buildRecipientFullName(mRecipientHelper)));
		FontUtil.setMediumTypeface(destinationLabel);

		final LinearLayout fieldsContainer = (LinearLayout)mRoot.findViewById(R.id.ll_recipient_fields_container);

		if (fieldsContainer == null)
		{
			// Thrown before any field is built, so a subclass layout without this container fails
			// at once.
			throw new IllegalArgumentException("Layout must contain linear layout with id: " + "ll_recipient_fields_container");
		}

		final int length = getViewsCount();
		mTransFieldsList = new ArrayList<>(length);

		// Field ids start at a random int, chosen once and kept in the saved state, and then count
		// up by one per field. Each id is the key that carries a barcode result back to its field,
		// and it also lets Android restore each field's state. Overflow just wraps, so the ids stay distinct.
		int id = mFirstFieldId;
		for (int i = 0; i < length; i++, id++)
		{
			// Passing the container as root attaches the new row and returns the container itself,
			// so the search below runs over every row added so far.
			View fieldView = inflater.inflate(R.layout.layout_recipient_model_field, fieldsContainer);
			assert fieldView != null;

			TransField fieldEditText = (TransField)fieldView.findViewById(R.id.et_field);
			// Besides restoring state, the new id stops the next search from finding this field
			// again, so each pass reaches the row just added.
			fieldEditText.setId(id); // set id for restoring views
			mTransFieldsList.add(fieldEditText);

			// Spacers go only between fields: three fields get two spacers and none after the
			// last.
			if (i < length - 1)
			{
				View transparentDivider = new View(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.margin_and_half));
				fieldsContainer.addView(transparentDivider, params);
			}
		}

		if (mTransFieldsList.size() > 0)
		{
			TransField lastField = mTransFieldsList.get(mTransFieldsList.size() - 1);
			// Only the last field gets the send action, which starts the same validation as the
			// labeled button.
			lastField.setImeActionSend();
			lastField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_SEND)
					{
						validateFields();
					}
					// Returns true for every action, so the listener consumes all editor actions
					// on the last field, not only send.
					return true;
				}
			});
		}

		return mRoot;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode)
		{
			case BARCODE_SCAN_REQUEST:
				if (resultCode == Activity.RESULT_OK)
				{
					// The scanner echoes back the id sent in bindFieldConfigs; -1 marks a missing
					// extra and is ignored.
					int fieldId = data.getIntExtra("BarCodeFieldId", -1);
					if (fieldId != -1 && mTransFieldsList != null)
					{
						TransField fieldToSetScannedValue = null;
						// Linear search by view id; if no field matches, as after the ids changed,
						// the scan result is dropped.
						for (TransField mTransField : mTransFieldsList)
						{
							if (mTransField.getId() == fieldId)
							{
								fieldToSetScannedValue = mTransField;
								break;
							}
						}
						if (fieldToSetScannedValue != null)
						{
							String barCodeScannedResults = data.getStringExtra("BarCodeScannedResults");
							fieldToSetScannedValue.setText(barCodeScannedResults);
						}
					}
				}
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initActionListener();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("recipient_model_extra", mRecipientHelper);
		// Saving the base id keeps the ids of recreated fields equal to those set before.
		outState.putInt("first_field_id", mFirstFieldId);
	}

	@Override
	public void onLabeledButtonClicked()
	{
		validateFields();
	}

	@Override
	public void onUpButtonClicked()
	{
		super.onUpButtonClicked();
		KeyboardUtil.hideKeyboard(getActivity(), mRoot);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		KeyboardUtil.hideKeyboard(getBaseActivity(), mRoot);
	}

	/**
	 * Checks whether user has already entered any data to start-over fields.
	 *
	 * @return {@code True} if any data was entered or {@code false} otherwise.
	 */
	public boolean hasEnteredData()
	{
		if (mTransFieldsList == null || mTransFieldsList.size() == 0)
		{
			return false;
		}

		for (TransField transField : mTransFieldsList)
		{
			if (!transField.getValue().isEmpty())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Validates provided fields. The process is as follows
	 * <p/>
	 * 1) Verify for every input field that is not empty and matches RegEx pattern <br/>
	 * 1.1) If all fields are valid, show the progress dialog and start the asynchronous validation;
	 * if none is started, success is reported immediately<br/>
	 *
	 * @return {@code true} if validation is being processed. {@code false} if the view is missing or a field is invalid.
	 */
	protected boolean validateFields()
	{
		Log.d(TAG, "Starting validation.");

		// Without a view there are no fields to check, so nothing is started and no result is
		// reported.
		if(mRoot == null)
		{
			return false;
		}

		// Clearing focus first lets the focused field finish its edit before its value is checked.
		mRoot.clearFocus();

		//1) Verify for every input field that is not empty and matches RegEx
		for(TransField transField : mTransFieldsList)
		{
			final String errorMessage = transField.validate();
			if (errorMessage != null)
			{
				// Only the first invalid field in screen order is reported; later fields are not
				// checked in this pass.
				showToast(errorMessage);
				if (transField.isPrePopulated())
				{
					// The pre-populated mark is cleared on a field that failed, before focus moves
					// to it for editing.
					transField.setPrePopulated(false);
				}
				KeyboardUtil.showKeyboard(getActivity(), transField);
				transField.requestFocus();
				return false;
			}

		}

		//1.1) Start the asynchronous validation
		showValidationDialog();
		KeyboardUtil.hideKeyboard(getActivity(), mRoot);


		// When the hook starts nothing, success is reported at once; when it returns true, the
		// outcome is left to whatever the override started, yet this method still returns true.
		if(!startValidatingOperationAsync())
		{
			onValidationSuccess();
		}

		return true;

	}

	protected abstract void onValidationSuccess();

	protected abstract void onValidationFailed(Throwable e);

	protected abstract int getViewsCount();

	/**
	 * @return {@code true} if validation is performed asynchronously or {@code false} if not (in this case success is reported immediately)
	 */
	protected boolean startValidatingOperationAsync()
	{
		return false;
	}

	protected void showValidationDialog()
	{
		super.showProgressDialog(getString(R.string.dialog_progress_validating));
	}

	/**
	 * Default returns false; subclasses may override it.
	 */
	protected boolean ValidateIndexFieldsThroughIntegration()
	{
		return false;

	}

	protected AlertDialog GetInvalidateFieldInformationDialog(Map<String, String> invalidFieldsMap, final OnValidationDialogListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The plural title is chosen from the number of invalid entries in the map.
		builder.setTitle(getResources().getQuantityString(R.plurals.dialog_message_field_validation, invalidFieldsMap.size(), invalidFieldsMap.size()));

		String message = "";
		int firstInvalidFieldPosition = -1;
		int i = 0;
		// Walks fields in screen order and matches by config field id, so map keys with no field
		// on screen add nothing to the message.
		for (TransField oneField : mTransFieldsList)
		{
			if (invalidFieldsMap.containsKey(oneField.getFieldConfig().getFieldId()))
			{
				String reason = invalidFieldsMap.get(oneField.getFieldConfig().getFieldId());
				message += "-" + oneField.getFieldConfig().getFieldName() + ": " + reason + "<br>";

				if (firstInvalidFieldPosition < 0)
				{
					// Example: if fields at positions 2 and 4 are invalid, the message lists both
					// and Edit reports 2; if no key matched, it reports -1.
					firstInvalidFieldPosition = i; //set the first invalid field screen position
				}
			}

			i++;
		}

		final int tempFirstInvalidFieldPosition = firstInvalidFieldPosition;

		// Html.fromHtml turns the br tags into line breaks between entries.
		builder.setMessage(Html.fromHtml(message));

		builder.setPositiveButton(R.string.dialog_btn_continue_anyway, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.onContinue();
				}
			}
		});

		builder.setNegativeButton(R.string.dialog_btn_edit_fields, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.onEdit(tempFirstInvalidFieldPosition);
				}
			}
		});

		// With cancel and outside touch both disabled, the dialog closes only through one of its
		// two buttons.
		builder.setCancelable(false);

		AlertDialog alert = builder.create();

		alert.setCanceledOnTouchOutside(false);

		return alert;

	}

	/**
	 * Variant for when validation could not be done at all: it offers continue or retry instead of
	 * edit, and has no title or field list.
	 */
	protected AlertDialog GetInvalidateFieldInformationDialog(final OnValidationDialogListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


		builder.setMessage(R.string.dialog_title_field_validation_env_fail);



		builder.setPositiveButton(R.string.dialog_btn_continue_anyway, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.onContinue();
				}
			}
		});

		builder.setNegativeButton(R.string.dialog_btn_retry, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)
				{
					listener.onRetry();
				}
			}
		});

		builder.setCancelable(false);

		AlertDialog alert = builder.create();

		alert.setCanceledOnTouchOutside(false);

		return alert;

	}

	/**
	 * Builds the request from the recipient's registration fields plus the given index fields,
	 * adds user email and phone, and runs it through a Processor that reports to the observer.
	 */
	protected void SendIndexValidationRequest(String IDFieldName, List<NameValueModel> validationFields, SimpleObserver<IndexFieldValidationResponseModel> observer)
	{
		IndexFieldValidationRequestModel model = new IndexFieldValidationRequestModel();
		List<NameValueModel> registrationFields = new ArrayList<>();
		String driverId = "";
		for (FieldHelper field : mRecipientHelper.getRegistrationFields())
		{
			// Fields with the Password intention are left out of the registration fields, but are
			// still checked as a driver id source below.
			if (!field.getIntention().equals("Password"))
			{
				registrationFields.add(field.getNameValueModel());

			}

			// Name match ignores case; the loop does not stop, so the last match wins, and with
			// none the driver id stays empty.
			if (field.getFieldName().toUpperCase().equals(IDFieldName.toUpperCase()))
			{
				driverId = field.getFieldValue();

			}
		}

		model.setRegistrationFields(registrationFields);
		model.setIndexFields(validationFields);
		model.setDivisionId(mRecipientHelper.getRecipientId());
		model.setEmail(Chest.getUserHelper(getActivity()).getEmail());
		model.setPhoneNumber(Chest.getUserHelper(getActivity()).getPhone());
		model.setDriverId(driverId);


		Processor<IndexFieldValidationResponseModel> processor = new Processor<>();
		processor.performOperation(Processor.getId(), new ValidateIndexFieldsOperation(getActivity(), model), observer);



	}

	/**
	 * Bind fields config to the view. Also pre-populates pre-requested fields
	 *
	 * @param fieldConfigs Field configs
	 */
	protected void bindFieldConfigs(List<FieldHelper> fieldConfigs)
	{

		final Bundle args = getArguments();
		String bolNumber = args.getString("bol_number");
		String loadNumber = args.getString("load_id");
		String zipCode = args.getString("zip_code");

		// Missing arguments become empty strings so the usage checks below simply skip them.
		if (StringUtils.isEmpty(bolNumber))
		{
			bolNumber = "";
		}

		if (TextUtils.isEmpty(loadNumber))
		{
			loadNumber = "";
		}

		if (TextUtils.isEmpty(zipCode))
		{
			zipCode = "";
		}

		for (int i = 0; i < getViewsCount(); i++)
		{
			FieldHelper oneFieldConfig = fieldConfigs.get(i);

			final TransField transField = mTransFieldsList.get(i);
			// Captured now so the scanner click below sends the id this field holds at bind time.
			final int fieldId = transField.getId();

			transField.setFieldConfig(oneFieldConfig);


			String usageType = oneFieldConfig.getUsageType();

			String fieldValue = oneFieldConfig.getFieldValue() == null ? "" : oneFieldConfig.getFieldValue();

			if (usageType != null)
			{
				// Example: argument bol number 123 with config value 999 leaves the text alone and
				// marks not pre-populated; with config value empty or 123 the field shows 123 and
				// is marked pre-populated.
				if ("bolnumber".equals(usageType) && !StringUtils.isEmpty(bolNumber))
				{
					// if already populated than compare with what is suppose to be if different / let refine later
					if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals(bolNumber))
					{
						transField.setPrePopulated(false);
					}
					else
					{
						transField.setText(bolNumber);
						transField.setPrePopulated(true);
					}
				}
				else if ("loadnumber".equals(usageType) && !StringUtils.isEmpty(loadNumber))
				{
					// if already populated than compare with what is suppose to be if different / let refine later
					if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals(loadNumber))
					{
						transField.setPrePopulated(false);
					}
					else
					{
						transField.setText(loadNumber);
						transField.setPrePopulated(true);
					}
				}
				else if ("zipcode".equals(usageType) && !StringUtils.isEmpty(zipCode))
				{
					// if already populated than compare with what is suppose to be if different / let refine later
					if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals(zipCode))
					{
						transField.setPrePopulated(false);
					}
					else
					{
						transField.setText(zipCode);
						transField.setPrePopulated(true);
					}
				}
			}

			// Only Barcode fields get a click handler on their image button; it opens the scanner
			// with this field's id.
			if(transField.getFieldConfig().getIntention().equals("Barcode"))
			{
				transField.getImageButton().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent barcodeIntent = new Intent(v.getContext(), BarCodeScannerActivity.class);
						barcodeIntent.putExtra("BarCodeFieldId",fieldId);
						startActivityForResult(barcodeIntent,BARCODE_SCAN_REQUEST);
					}
				});
			}

			// Registration values only fill a field that is still empty, so an argument value set
			// above takes precedence.
			BindRegistrationFieldValue(transField);

				//there may be possibility that we will found some fields that may be prepopulated from external source.
			if (ExternalIntegrationHelper.hasFields() && !"loadnumber".equals(usageType))
			{
				String tmpValue = ExternalIntegrationHelper.getParameterById(oneFieldConfig.getFieldId());

				if (!StringUtils.isEmpty(tmpValue))
				{


						// if already populated than compare with what is suppose to be if different / let refine later
						if (!StringUtils.isEmpty(fieldValue) && !fieldValue.equals(tmpValue))
						{
							transField.setPrePopulated(false);
						}
						else
						{
							transField.setText(tmpValue);
							transField.setPrePopulated(true);
						}
				}
			}
		}
	}

	/**
	 * Looks up the registration field whose id equals the config's registration field name,
	 * ignoring case, and copies its value in if the field is still empty; the first match with a
	 * value ends the search.
	 */
	private void BindRegistrationFieldValue(TransField transField)
	{
		if (!StringUtils.isEmpty(transField.getFieldConfig().getmRegistrationField()) && StringUtils.isEmpty(transField.getText().toString()))
		{
			for (FieldHelper registrationField : mRecipientHelper.getRegistrationFields())
			{
				if (registrationField.getFieldId().toLowerCase().equals(transField.getFieldConfig().getmRegistrationField().toLowerCase()))
				{
					if (!StringUtils.isEmpty(registrationField.getFieldValue()))
					{
						transField.setText(registrationField.getFieldValue());
						transField.setPrePopulated(true);
						// The value was just written, so this check compares it with itself and
						// keeps the field marked pre-populated.
						if(StringUtils.isEmpty(transField.getValue()) || transField.getValue().equals(registrationField.getFieldValue()))
						{
							transField.setText(registrationField.getFieldValue());
							transField.setPrePopulated(true);
						}
						else
						{
							transField.setPrePopulated(false);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Callbacks from the two validation dialogs; onEdit receives a position in mTransFieldsList,
	 * or -1 when no field matched.
	 */
	public interface OnValidationDialogListener
	{
		void onContinue();

		void onEdit(int positionToFix);

		void onRetry();
	}
}
