/*
 * A compound form field that shows one of several input views for a FieldHelper configuration.
 * Each constructor builds a label and four alternative inputs: a plain EditText, a CheckedTextView
 * for booleans, an EditText with an ImageButton for barcodes, and a password EditText with a
 * show-password CheckBox. All of them are stacked in one vertical LinearLayout. setFieldConfig
 * must come before validate or getFieldValue; it chooses the visible input by intention, fills the
 * text, hint, label and default value, and applies input limits by data type. A watcher copies
 * each edit of the plain field into the config, and getValue and validate read back whichever
 * input the intention selects.
 */
package com.vellaria.transflonowplus.ui.widgets;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.simplifiers.TextWatchers;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

/**
 * View that helps to show some field related information in consistent way.
 * Field widget.
 */
public class TransField extends RelativeLayout implements OnClickListener {
	/**
	 * Compared with FieldHelper.getIntention() to decide which child input is shown and where
	 * getValue reads from.
	 */
	public static final String INTENTION_BOOLEAN = "Boolean";
	public static final String INTENTION_TIME = "Time";
	public static final String INTENTION_BARCODE = "Barcode";
	public static final String INTENTION_NONE = "None";
	public static final String INTENTION_DATE = "Date";
	public static final String INTENTION_PASSWORD = "Password";
	/**
	 * Compared with FieldHelper.getDataType() to pick the keyboard, key listener, hint unit and
	 * validation rule; getFieldType falls back to DATA_TYPE_ALL when no config is set.
	 */
	public static final String DATA_TYPE_PHONE = "Phone";
	public static final String DATA_TYPE_NUMERIC = "Numeric";
	public static final String DATA_TYPE_STRING = "Alpha";
	public static final String DATA_TYPE_ALL = "All";
	public static final int IME_ACTION_SEND = EditorInfo.IME_ACTION_SEND;
	public static final int IME_ACTION_NEXT = EditorInfo.IME_ACTION_NEXT;
	/**
	 * setImeAction treats -1 as "leave the current IME options alone".
	 */
	public static final int IME_ACTION_NONE = -1;
	/**
	 * checkForSuperScript styles the asterisk only when it is found at this index, that is, at the
	 * very start of the label.
	 */
	private static final int START_SUPERSCRIPT_DEF_INDEX = 0;
	private static final String TAG = Log.getNormalizedTag(TransField.class);
	@Nullable
	protected FieldHelper mFieldConfig;
	@Nullable
	protected TextView mLabel;
	@Nullable
	protected EditText mEditText;
	@Nullable
	protected EditText mEditTextWithImageButton;
	@Nullable
	protected EditText mPasswordEditText;
	/**
	 * Set only by setFieldDataType; setFieldConfig copies the config's data type here only while
	 * it is still null, so an earlier explicit call wins. The phone formatter and the password
	 * checkbox read this field.
	 */
	private String mDataType = null;
	@Nullable
	private CheckedTextView mBooleanCheckedTextView;
	private LayoutInflater mInflater;
	private CheckBox mPasswordVisibilityCheckBox;
	private ImageButton mImageButton;
	private RelativeLayout mEditTextWithImageButtonLayout;
	private RelativeLayout mPasswordTextWithCheckboxLayout;
	/**
	 * Each listener keeps its own Calendar, so a dialog reopened on text it cannot parse starts
	 * from the last picked value.
	 */
	private OnTimeFieldClickListener onTimeClickListener = new OnTimeFieldClickListener();
	private OnDateFieldClickListener onDateFieldClickListener = new OnDateFieldClickListener();
	/**
	 * Set to true by setConfigDefaultValue when a default value fills the field.
	 */
	private boolean prePopulated = false;

	public boolean isPrePopulated() {
		return prePopulated;
	}

	/**
	 * Storing the flag also applies or lifts the read-only state through EnableEdition.
	 */
	public void setPrePopulated(boolean prePopulated) {
		this.prePopulated = prePopulated;
		EnableEdition(prePopulated);
	}

	/**
	 * Acts only when the config asks for read-only prepopulated fields, and it reads mFieldConfig,
	 * so it needs a config. When locking, it makes the inputs unfocusable, routes their clicks to
	 * this.onClick (the read-only toast), hides the image button and greys the text. When
	 * unlocking, it restores all of these.
	 */
	private void EnableEdition(boolean prePopulated) {
		if (mFieldConfig.isReadOnlyIfPrepopulated()) {
			mEditText.setFocusable(!prePopulated);
			mEditText.setFocusableInTouchMode(!prePopulated);
			mEditTextWithImageButtonLayout.setFocusable(!prePopulated);
			mEditTextWithImageButtonLayout.setFocusableInTouchMode(!prePopulated);
			mEditTextWithImageButton.setFocusable(!prePopulated);
			mEditTextWithImageButton.setFocusableInTouchMode(!prePopulated);
			mBooleanCheckedTextView.setFocusable(!prePopulated);
			mBooleanCheckedTextView.setFocusableInTouchMode(!prePopulated);
			if (prePopulated) {
				mEditText.setOnClickListener(this);
				mEditTextWithImageButton.setOnClickListener(this);
				mBooleanCheckedTextView.setOnClickListener(this);
				mImageButton.setVisibility(View.GONE);
				mEditTextWithImageButton.setTextColor(Color.GRAY);
				mEditText.setTextColor(Color.GRAY);
			} else {
				mEditText.setOnClickListener(null);
				mEditTextWithImageButton.setOnClickListener(null);
				mBooleanCheckedTextView.setOnClickListener(null);
				mImageButton.setVisibility(View.VISIBLE);
				mEditTextWithImageButton.setTextColor(Color.BLACK);
				mEditText.setTextColor(Color.BLACK);
				// Clearing the click listeners above also removed any date or time picker
				// listener; running setConfigInput again puts those back, along with the numeric
				// or phone input types.
				setConfigInput();
				// Needed because the listener installed in initViews was cleared a few lines
				// earlier.
				mBooleanCheckedTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						mBooleanCheckedTextView.setChecked(!mBooleanCheckedTextView.isChecked());
					}
				});
			}
			invalidate();
		}
	}

	/**
	 * Without attributes, init() runs directly, so no label is read from XML.
	 */
	public TransField(Context context) {
		super(context);
		initViews(context, null);
		init();
	}

	/**
	 * initViews must run first, because init reads the label attribute into mLabel and attaches
	 * the watcher to mEditText.
	 */
	public TransField(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
		init(context, attrs);
	}

	public TransField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The inner EditText is built with this layout's own attrs, so XML attributes given to the
	 * TransField also reach it. Inflated children are not attached here; placeChildren adds them.
	 */
	protected void initViews(Context context, AttributeSet attrs) {
		mEditText = new EditText(context, attrs);
		mEditText.setId(getNewId());

		mLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_transview_label, this, false);
		assert mLabel != null;
		mLabel.setId(getNewId());

		// Starts hidden; only the boolean intention in setFieldConfig shows it. A tap flips its
		// checked state, which getValue reports as "true" or "false".
		mBooleanCheckedTextView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.list_item_checked_field, this, false);
		mBooleanCheckedTextView.setId(getNewId());

		mBooleanCheckedTextView.setBackgroundResource(android.R.color.transparent);
		mBooleanCheckedTextView.setVisibility(GONE);
		mBooleanCheckedTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mBooleanCheckedTextView.setChecked(!mBooleanCheckedTextView.isChecked());
			}
		});
		initEditTextWithButton();
		initPasswordEditTextWithCheckBox();
		placeChildren();

	}

	/**
	 * Same construction as the two-argument version, except the inner EditText also receives
	 * defStyle.
	 */
	private void initViews(Context context, AttributeSet attrs, int defStyle) {
		mEditText = new EditText(context, attrs, defStyle);
		mEditText.setId(getNewId());

		mLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_transview_label, this, false);
		mLabel.setId(getNewId());

		mBooleanCheckedTextView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.list_item_checked_field, this, false);
		mBooleanCheckedTextView.setId(getNewId());
		mBooleanCheckedTextView.setBackgroundResource(android.R.color.transparent);
		mBooleanCheckedTextView.setVisibility(GONE);
		mBooleanCheckedTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mBooleanCheckedTextView.setChecked(!mBooleanCheckedTextView.isChecked());
			}
		});
		initEditTextWithButton();
		initPasswordEditTextWithCheckBox();
		placeChildren();
	}

	/**
	 * The barcode layout starts hidden. The ImageButton gets a new id after it is found, so later
	 * lookups by R.id.image_button will not find it; callers reach it through getImageButton.
	 */
	private void initEditTextWithButton() {
		mInflater = LayoutInflater.from(getContext());
		mEditTextWithImageButtonLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_transfield_edittext_with_image_button,
				this, false);
		mEditTextWithImageButtonLayout.setId(getNewId());
		mEditTextWithImageButtonLayout.setVisibility(GONE);

		mEditTextWithImageButton = (EditText) mEditTextWithImageButtonLayout.findViewById(R.id.edit_text);
		mImageButton = (ImageButton) mEditTextWithImageButtonLayout.findViewById(R.id.image_button);
		mImageButton.setId(getNewId());
		mImageButton.setScaleX(0.6f);
		mImageButton.setScaleY(0.6f);
	}

	/**
	 * The password layout starts hidden. The checkbox id is also replaced after lookup, so it is
	 * reachable only through this field.
	 */
	private void initPasswordEditTextWithCheckBox() {
		mInflater = LayoutInflater.from(getContext());
		mPasswordTextWithCheckboxLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_transfield_passwordtext_with_checkbox,
				this, false);
		mPasswordTextWithCheckboxLayout.setId(getNewId());
		mPasswordTextWithCheckboxLayout.setVisibility(GONE);

		mPasswordEditText = (EditText) mPasswordTextWithCheckboxLayout.findViewById(R.id.password_edit_text);
		mPasswordVisibilityCheckBox = (CheckBox) mPasswordTextWithCheckboxLayout.findViewById(R.id.password_checkbox);
		mPasswordVisibilityCheckBox.setId(getNewId());
		mPasswordVisibilityCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View checkbox) {
				// Checked shows the characters through the visible-password variation. Unchecked
				// restores masked input, numeric when mDataType is Numeric. The default typeface
				// is set back because password input types switch the font to monospace.
				if (checkbox instanceof CheckBox && (((CheckBox) checkbox).isChecked())) {
					mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					if (DATA_TYPE_NUMERIC.equals(mDataType)) {
						mPasswordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					} else {
						mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					mPasswordEditText.setTypeface(Typeface.DEFAULT);
				}
				// Puts the cursor back at the end of the text after the input type change.
				mPasswordEditText.setSelection(mPasswordEditText.length());
			}
		});
	}

	/**
	 * Stacks label, plain edit, checkbox, barcode layout and password layout top to bottom in one
	 * vertical container. Hidden children are GONE and take no space, so only the visible input
	 * shows below the label.
	 */
	protected void placeChildren() {
		LinearLayout fieldContainer = new LinearLayout(getContext());
		fieldContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams labelTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		fieldContainer.addView(mLabel, labelTextParams);

		RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		fieldContainer.addView(mEditText, editTextParams);

		RelativeLayout.LayoutParams mBooleanCheckedTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		fieldContainer.addView(mBooleanCheckedTextView, mBooleanCheckedTextViewParams);

		RelativeLayout.LayoutParams editTextWithImageButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		fieldContainer.addView(mEditTextWithImageButtonLayout, editTextWithImageButtonParams);

		RelativeLayout.LayoutParams passwordWithCheckboxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		fieldContainer.addView(mPasswordTextWithCheckboxLayout, passwordWithCheckboxParams);

		addView(fieldContainer, containerParams);
	}

	private void init() {
		// Disables saving of this view's own instance state.
		setSaveEnabled(false);

		mEditText.addTextChangedListener(new TextWatchers.SimpleTextWatcher() {

			// The setText inside afterTextChanged re-enters this watcher synchronously. The flag
			// makes that nested call only reset itself, so formatting runs once and does not loop.
			// That nested call also skips setFieldValue, so the config keeps the text as typed
			// while the field shows the formatted number.
			private boolean formatted = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mEditText.getText();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatted) {
					formatted = false;
				} else {
					// Copying every edit keeps the config in step with the plain field. The
					// barcode and password inputs have no such watcher.
					if (mFieldConfig != null) {
						mFieldConfig.setFieldValue(s.toString());
					}

					if (DATA_TYPE_PHONE.equals(mDataType) && s.length() != 0) {
						formatted = true;
						// A cursor at the end before formatting stays at the end afterwards;
						// otherwise the old index is restored. For example, with "555" and the
						// cursor at 3, the cursor stays at the end.
						int pos = mEditText.getSelectionStart();
						final boolean isLast = pos == s.length();

						mEditText.setText(PhoneNumberUtils.formatNumber(s.toString()));

						final Editable e = mEditText.getText();
						final int eLen = e.length();
						if (isLast) {
							// If we were at the end, push into new numbers by staying at the end
							mEditText.setSelection(eLen);
						} else {
							// otherwise stay in place
							mEditText.setSelection(pos);
						}
					}
				}
			}
		});
	}


	private void init(Context context, AttributeSet attrs) {
		// Index 0 of the TransField styleable is read as the label; the TypedArray is recycled
		// before init.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransField);

		final String label = a.getString(0);
		setLabel(label);

		a.recycle();
		init();
	}

	@Nullable
	protected CharSequence checkForSuperScript(String text) {
		if (text == null) {
			return null;
		} else {
			CharSequence labelText = text;
			final int start = text.indexOf("*");
			if (start == START_SUPERSCRIPT_DEF_INDEX) {
				SpannableString superscripted = new SpannableString(text);
				labelText = superscripted;

				final SuperscriptSpan superSpan = new SuperscriptSpan();
				final RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float) .7);
				superscripted.setSpan(superSpan, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				superscripted.setSpan(sizeSpan, start, start + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			return labelText;
		}
	}


	@Nullable
	public FieldHelper getFieldConfig() {
		return mFieldConfig;
	}

	public void setFieldConfig(@NonNull FieldHelper config) {
		setFieldConfig(config, IME_ACTION_NONE);
	}

	public void setImeActionNext() {
		setImeAction(IME_ACTION_NEXT);
	}

	public void setImeActionSend() {
		setImeAction(IME_ACTION_SEND);
	}

	/**
	 * Applies only to the plain and barcode edit texts; the password field keeps its own IME
	 * options.
	 */
	private void setImeAction(int imeAction) {
		if (imeAction != IME_ACTION_NONE) {
			mEditText.setImeOptions(imeAction);
			mEditTextWithImageButton.setImeOptions(imeAction);
		}
	}

	/**
	 * The boolean intention hides the label and shows the name on the checked view, with "* "
	 * added when required. Its state comes from the field value, else the default value, else
	 * false, via parseBoolean ("TRUE" gives true, any other text gives false). The other
	 * intentions call setTexts before setConfigDefaultValue, so a stored value is in place before
	 * the default is considered.
	 */
	public void setFieldConfig(@NonNull FieldHelper config, int imeAction) {
		if (config == null) {
			throw new IllegalArgumentException("Configuration can't be null.");
		}

		mFieldConfig = config;

		if (mDataType == null) {
			// setFieldDataType also runs setConfigInput, which depends on the config assigned just
			// above.
			setFieldDataType(getFieldType());
		}
		// getIntention returns "" for a missing intention, so these equals calls never see null.
		if (getIntention().equals(INTENTION_BOOLEAN)) {
			mLabel.setVisibility(GONE);
			mEditText.setVisibility(GONE);
			mBooleanCheckedTextView.setVisibility(VISIBLE);
			mBooleanCheckedTextView.setText(mFieldConfig.isRequired() ? "* " + mFieldConfig.getFieldName() : mFieldConfig.getFieldName());
			if (!TextUtils.isEmpty(mFieldConfig.getFieldValue())) {
				mBooleanCheckedTextView.setChecked(Boolean.parseBoolean(mFieldConfig.getFieldValue()));
			} else if (!TextUtils.isEmpty(mFieldConfig.getDefaultValue())) {
				mBooleanCheckedTextView.setChecked(Boolean.parseBoolean(mFieldConfig.getDefaultValue()));
			} else {
				mBooleanCheckedTextView.setChecked(false);
			}
		} else if (getIntention().equals(INTENTION_BARCODE)) {
			mBooleanCheckedTextView.setVisibility(GONE);
			mEditText.setVisibility(GONE);
			mEditTextWithImageButtonLayout.setVisibility(VISIBLE);
			setTexts();
			setConfigDefaultValue();
			setImeAction(imeAction);
		} else if (getIntention().equals(INTENTION_PASSWORD)) {
			mBooleanCheckedTextView.setVisibility(GONE);
			mEditText.setVisibility(GONE);
			mPasswordTextWithCheckboxLayout.setVisibility(VISIBLE);
			setTexts();
			setConfigDefaultValue();
			setImeAction(imeAction);
		} else {
			setTexts();
			setConfigDefaultValue();
			setImeAction(imeAction);
		}
	}

	@Override
	public void onClick(View view) {
		Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.msg_field_read_only), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * @see FieldHelper
	 */
	public void setFieldDataType(String dataType) {
		mDataType = dataType;
		setConfigInput();
	}

	public ImageButton getImageButton() {
		return mImageButton;
	}

	/**
	 * Writes the stored value into all three edit texts so whichever one is visible shows it;
	 * writing mEditText also fires the watcher, which stores it back. For dates, an empty value
	 * shows today's date, and anything else is converted from the stored form to the display form.
	 */
	protected void setTexts() {
		if (mFieldConfig != null) {
			mEditText.setText(mFieldConfig.getFieldValue());
			mEditTextWithImageButton.setText(mFieldConfig.getFieldValue());
			mPasswordEditText.setText(mFieldConfig.getFieldValue());
			final String hint = createHintDependsOnType(mFieldConfig);
			mEditText.setHint(hint);
			mEditTextWithImageButton.setHint(hint);
			mPasswordEditText.setHint(hint);
			setLabel(mFieldConfig.isRequired() ? "* " + mFieldConfig.getFieldName() : mFieldConfig.getFieldName());

			if (INTENTION_DATE.equals(getIntention())
					) {
				if (mFieldConfig.getFieldValue().isEmpty()) {
					mEditText.setText(DateFormatter.formatDeliveryDate(new Date()));
				} else {
					mEditText.setText(DateFormatter.fromDeliveryStringToDeliveryTimestmpInvert(mFieldConfig.getFieldValue()));
				}
			}
		}
	}

	@Nullable
	protected String createHintDependsOnType(@Nullable FieldHelper config) {
		if (config != null) {
			final int min = config.getMinLength();
			final int max = config.getMaxLength();
			final String needed = config.isRequired() ? ", required" : "";
			final String type = getTypeString();
			String text = null;

			if (getIntention().equals(INTENTION_DATE)) {
				text = "Date" + needed;
			} else if (getIntention().equals(INTENTION_TIME)) {
				text = "Time" + needed;
			} else if (getIntention().equals(INTENTION_BOOLEAN)) {
				text = null;
			} else {
				if (min == 0 && max == 0) {
					text = config.isRequired() ? "Required" : "Optional";
				} else if (min == 0) {
					final String l = "Up to ";
					text = l + max + type + needed;
				} else if (max == 0) {
					text = min + type + " min" + needed;
				} else {
					final String l = "From ";
					final String f = " to ";
					text = l + min + f + max + type + needed;
				}
			}

			return text;
		} else {
			return null;
		}
	}

	private String getTypeString() {
		// Numeric lengths are described in digits; every other data type uses chars.
		String type;
		switch (getFieldType()) {
			case DATA_TYPE_NUMERIC:
				type = " digits";
				break;
			case DATA_TYPE_STRING:
				type = " chars";
				break;
			default:
				type = " chars";
		}


		return type;
	}

	/**
	 * Numeric sets TYPE_NULL on API 11 and above, then a digits key listener (no sign, no decimal
	 * point) on the plain and barcode inputs, and a numeric password on the password input. Alpha
	 * reassigns the current type, so nothing changes. Phone gives a phone keypad. Any other type,
	 * including All, makes date and time fields unfocusable so that a tap opens a picker; a
	 * Numeric, Alpha or Phone date field never gets a picker.
	 */
	private void setConfigInput() {
		if (mFieldConfig != null) {
			String type = getFieldType();
			switch (type) {
				case DATA_TYPE_NUMERIC:
					if (Build.VERSION.SDK_INT >= 11) {
						mEditText.setInputType(InputType.TYPE_NULL);
						mEditTextWithImageButton.setInputType(InputType.TYPE_NULL);
						mPasswordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						mPasswordEditText.setTypeface(Typeface.DEFAULT);
					}
					mEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
					mEditTextWithImageButton.setKeyListener(DigitsKeyListener.getInstance(false, false));
					break;

				case DATA_TYPE_STRING:
					mEditText.setInputType(mEditText.getInputType());
					break;
				case DATA_TYPE_PHONE:
					mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
					mEditTextWithImageButton.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				default:
					switch (getIntention()) {
						case INTENTION_DATE:
							mEditText.setFocusable(false);
							mEditText.setFocusableInTouchMode(false);
							mEditText.setOnClickListener(onDateFieldClickListener);
							break;
						case INTENTION_TIME:
							mEditText.setFocusable(false);
							mEditText.setFocusableInTouchMode(false);
							mEditText.setOnClickListener(onTimeClickListener);
							break;
					}
					break;
			}
		}
	}

	/**
	 * A non-empty default fills the plain and barcode inputs when either of them is empty, then
	 * marks the field prepopulated, which may lock it; the password input never gets the default.
	 */
	private void setConfigDefaultValue() {
		if (mFieldConfig != null) {
			String defaultValue = mFieldConfig.getDefaultValue();
			if (!StringUtils.isEmpty(defaultValue) && (StringUtils.isEmpty(mEditText.getText().toString())
					|| StringUtils.isEmpty(mEditTextWithImageButton.getText().toString()))) {
				mEditText.setText(defaultValue);
				mEditTextWithImageButton.setText(defaultValue);
				setPrePopulated(true);
			}
		}
	}

	/**
	 * Copies the current input into the config before returning it; setFieldConfig must have been
	 * called first.
	 */
	public FieldHelper getFieldValue() {
		mFieldConfig.setFieldValue(getValue());
		return mFieldConfig;
	}

	public void setLabel(int id) {
		mLabel.setText(id);
	}

	/**
	 * Routed through checkForSuperScript so a leading asterisk is styled.
	 */
	public void setLabel(@Nullable CharSequence text) {
		if (text == null) {
			mLabel.setText(null);
		} else {
			CharSequence newText = checkForSuperScript(text.toString());
			mLabel.setText(newText);
		}
	}

	public void setText(@Nullable CharSequence text, @NonNull TextView.BufferType type) {
		mEditTextWithImageButton.setText(text, type);
		mEditText.setText(text, type);
	}

	public void setText(int id) {
		mEditTextWithImageButton.setText(id);
		mEditText.setText(id);
	}

	/**
	 * Returns the barcode text only for the barcode intention; every other intention, including
	 * password and boolean, returns the plain field's text.
	 */
	public CharSequence getText() {
		return !getIntention().equals(INTENTION_BARCODE) ? mEditText.getText() : mEditTextWithImageButton.getText();
	}

	/**
	 * For booleans, Boolean.valueOf ignores case; a null text throws inside the try, is only
	 * logged, and leaves the checked state as it was.
	 */
	public void setText(@Nullable CharSequence text) {
		mEditText.setText(text);
		mEditTextWithImageButton.setText(text);
		if (getFieldConfig() != null && getFieldConfig().getIntention() != null) {
			if (getFieldConfig().getIntention().equals(INTENTION_BOOLEAN)) {
				try {
					mBooleanCheckedTextView.setChecked(
							Boolean.valueOf(text.toString()));
				} catch (Exception e) {
					Log.w("PARSE FAIL", e.toString());
				}
			}
		}

	}

	/**
	 * Not set on the password input.
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		mEditTextWithImageButton.setOnEditorActionListener(listener);
		mEditText.setOnEditorActionListener(listener);
	}

	/**
	 * Replaces any existing filter array, including one set by setAcceptableCharacters.
	 */
	public void setUpperCaseCharacters() {
		mEditTextWithImageButton.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		mEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
	}

	/**
	 * If any character of an inserted chunk is missing from acceptedCharacters, the whole chunk is
	 * dropped ("" replaces it); null keeps it. The filter runs before AllCaps, so it checks the
	 * original case: with "ABC" accepted, typing "a" is dropped, and pasting "AB1" drops all three
	 * characters.
	 */
	public void setAcceptableCharacters(final String acceptedCharacters) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					char _c = source.charAt(i);
					if (!acceptedCharacters.contains(String.valueOf(_c))) {
						return "";
					}
				}
				return null;
			}
		};
		mEditText.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
		mEditTextWithImageButton.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
	}

	/**
	 * Validate the field for all restrictions set.
	 *
	 * @return null if no errors occur or String - error message.
	 */
	public String validate() {
		// Checks run in this order and the first failure wins. First, empty when required. Second,
		// too short, tested only when the value is not empty, so an empty optional field passes.
		// Third, too long. Last, the data type. With min 3, "ab" fails and "" passes when
		// optional. The value is written into the config only after all checks pass, and a missing
		// Context returns null.
		String error = null;
		if (mFieldConfig == null) {
			throw new IllegalStateException("Field configuration not set. Call setFieldConfig*() first.");
		}
		final Context context = getContext();
		if (context != null) {
			final String val = getValue();
			final int length = val.length();
			if (length == 0 && mFieldConfig.isRequired()) {
				error = mFieldConfig.getFieldName() + " field " + context.getString(R.string.error_field_cant_be_empty);
			} else {
				int restriction = mFieldConfig.getMinLength();
				if (restriction > 0 && length > 0 && length < restriction) {
					error = mFieldConfig.getFieldName() + " " + context.getString(R.string.error_field_min_value, restriction);
				} else {
					restriction = mFieldConfig.getMaxLength();
					if (restriction > 0 && length > restriction) {
						error = mFieldConfig.getFieldName() + " " + context.getString(R.string.error_field_max_value, restriction);
					} else {
						String type = getFieldType();
						switch (type) {
							case DATA_TYPE_STRING:
								if (!StringUtils.isAlphaOnly(val)) {
									error = context.getString(R.string.error_field_only_letters) + " in " + mFieldConfig.getFieldName();
									return error;
								}
								break;
							case DATA_TYPE_NUMERIC:
								if (!StringUtils.isDigitsOnly(val) && !StringUtils.isEmpty(val)) {
									error = context.getString(R.string.error_field_only_digits) + " in " + mFieldConfig.getFieldName();
									return error;
								}
								break;
							case DATA_TYPE_PHONE:

								// Phone and any other data type get no content check beyond
								// length.
								break;
							default:

								break;

						}
						mFieldConfig.setFieldValue(getValue());
					}
				}
			}
		}
		return error;
	}

	/**
	 * Dates convert the displayed text back to the stored timestamp form; booleans give "true" or
	 * "false"; barcode and password read their own inputs; everything else reads the plain field.
	 */
	public String getValue() {
		return INTENTION_DATE.equals(getIntention()) ? DateFormatter.fromDeliveryStringToDeliveryTimestmp(mEditText.getText().toString())
				: INTENTION_DATE.equals(getIntention()) ?
				DateFormatter.fromDeliveryStringToDeliveryTimestmp(mEditText.getText().toString()) :
				INTENTION_BOOLEAN.equals(getIntention()) ? String.valueOf(mBooleanCheckedTextView.isChecked()) :
						INTENTION_BARCODE.equals(getIntention()) ? String.valueOf(mEditTextWithImageButton.getText().toString()) :
								INTENTION_PASSWORD.equals(getIntention()) ? String.valueOf(mPasswordEditText.getText().toString()) :
										mEditText.getText().toString();
	}

	/**
	 * Logs the type at info level on every call, and it is called from many paths.
	 */
	private String getFieldType() {
		String type;
		if (mFieldConfig == null) {
			type = DATA_TYPE_ALL;
		} else {
			type = mFieldConfig.getDataType();
			Log.i(TAG, "type = " + type);
		}
		return type;
	}

	/**
	 * Gives "None" without a config and "" when the config has no intention.
	 */
	private String getIntention() {
		String intent;
		if (mFieldConfig == null) {
			intent = INTENTION_NONE;
		} else {
			intent = mFieldConfig.getIntention() != null ? mFieldConfig.getIntention() : "";
		}
		return intent;
	}

	/**
	 * The barcode input is updated only while visible; the plain field always is.
	 */
	public void setSelection(int start, int stop) {
		if (mEditTextWithImageButton.getVisibility() == VISIBLE) {
			mEditTextWithImageButton.setSelection(start, stop);
		}
		mEditText.setSelection(start, stop);
	}

	/**
	 * Each child id is a fresh random int rather than one of the inflated layout ids.
	 */
	private int getNewId() {
		return new SecureRandom().nextInt();
	}

	/**
	 * Opens a 12-hour TimePickerDialog seeded from the field text when it parses, otherwise from
	 * the calendar's current value. The picked time is written to the plain field, and its watcher
	 * stores the time in the config.
	 */
	class OnTimeFieldClickListener implements OnClickListener, OnTimeSetListener {
		private Calendar calendar = Calendar.getInstance();

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mEditText.getText())) {
				final Date date = DateFormatter.fromTimeValueToDate(mEditText.getText().toString());
				if (date != null) {
					calendar.setTime(date);
				}
			}


			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			final TimePickerDialog dialog = new TimePickerDialog(getContext(), this, hourOfDay, minute, false);
			dialog.show();
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			String formattedTime = DateFormatter.fromDateToTime(calendar.getTime());
			mEditText.setText(formattedTime);
		}
	}

	/**
	 * Calendar.MONTH is zero-based, and DatePickerDialog uses the same convention in both
	 * directions, so months pass through without adjustment. The text is parsed with
	 * fromShortTimestampToDate, but the result is written with formatDeliveryDate.
	 */
	class OnDateFieldClickListener implements OnClickListener, OnDateSetListener {
		private Calendar calendar = Calendar.getInstance();

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mEditText.getText())) {
				Date date = DateFormatter.fromShortTimestampToDate(mEditText.getText().toString());
				if (date != null) {
					calendar.setTime(date);
				}
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			final DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);
			dialog.show();
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String formattedTime = DateFormatter.formatDeliveryDate(calendar.getTime());
			mEditText.setText(formattedTime);
		}
	}
}
