package com.vellaria.transflonowplus.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.util.Log;

/**
 * Read-only field made of a label and a value, both shown as text.
 */
public class ReadOnlyTransField extends LinearLayout {
    protected TextView mEditText;
    protected TextView mLabel;

    public static final String DATA_TYPE_NUMERIC = "Numeric";
    public static final String DATA_TYPE_STRING = "Alpha";
    public static final String DATA_TYPE_ALL = "All";

    public static final int IME_ACTION_NONE = -1;
    public static final int IME_ACTION_SEND = EditorInfo.IME_ACTION_SEND;
    public static final int IME_ACTION_NEXT = EditorInfo.IME_ACTION_NEXT;

    /**
     * The '*' gets formatted only when it is the very first character of the text.
     */
    private static final int START_SUPERSCRIPT_DEF_INDEX = 0;

    protected FieldHelper mFieldConfig;

    private static final String TAG = Log.getNormalizedTag(ReadOnlyTransField.class);
    private int textColor;

    public ReadOnlyTransField(Context context) {
        super(context);
        initViews(context);
        // This constructor reads no attributes, so no label is shown until setLabel or
        // setFieldConfig is called.
        init();
    }

    public ReadOnlyTransField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before init(attrs), because init calls setLabel and mLabel has to
        // exist by then.
        initViews(context);
        init(attrs);
    }

    public ReadOnlyTransField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        init(attrs);
    }

    /**
     * Method used to initialize child views.
     *
     * Override this method if you want to change the way your child views are instantiated.
     * @param context the {@link Context}
     */
    @CallSuper
    protected void initViews(Context context) {
        super.setOrientation(VERTICAL);

        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.margin_half);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.margin_default);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // When inflate attaches to a root, it returns that root, so rootView is this view.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_horizontal_trans_field, this, true);
        mEditText = rootView.findViewById(R.id.tv_htf_value);
        mLabel = rootView.findViewById(R.id.tv_htf_label);

    }

    /**
     * Reads the label from the view's attributes.
     * @param attrs {@link AttributeSet} of the view.
     */
    private void init(final AttributeSet attrs) {
        // The label must be read before the TypedArray is recycled below.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TransField);

        // The label is the first attribute of the TransField styleable.
        final String labelText = a.getString(0);
        setLabel(labelText);

        a.recycle();
        init();

    }

    /**
     * Check the {@code text} for the superscript symbol <code>*</code>. If it is there, format it in
     * superscript.
     *
     * @param text the string that needs superscript formatting.
     *
     * @return a {@link CharSequence} with the superscript modifications done to it.
     */
    @Nullable
    protected CharSequence checkForSuperScript(String text) {
        if (text == null) {
            return null;
        }
        int superscriptAt = text.indexOf("*");
        // indexOf returns -1 when there is no '*', and a '*' anywhere past position 0 is left
        // unformatted. For example, "*Weight" gets a superscript star, while "Weight*" is returned
        // unchanged.
        if (superscriptAt == START_SUPERSCRIPT_DEF_INDEX) {
            SpannableString stringWithSpan = new SpannableString(text);
            SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            // The star is drawn at 70% of the label's text size.
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
            // Both spans cover only the single '*' character, the range [0, 1).
            stringWithSpan.setSpan(superscriptSpan, superscriptAt, superscriptAt + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            stringWithSpan.setSpan(relativeSizeSpan, superscriptAt, superscriptAt + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return stringWithSpan;
        } else {
            return text;
        }
    }

    private void init() {
        // The framework does not save this view's own state, so the shown values come from
        // whatever is set again after the view is recreated.
        setSaveEnabled(false);
    }

    /**
     * Initialize configuration and prepare view for displaying.
     *
     * @param config the field configuration, must not be null
     */
    public void setFieldConfig(final FieldHelper config) {
        setFieldConfig(config, IME_ACTION_NONE);
    }

    public void setFieldConfig(final FieldHelper config, int imeAction) {
        // A null config is rejected before any assignment, so the previous config and texts stay
        // in place.
        if(config == null) {
            throw new IllegalArgumentException("Configuration can't be null.");
        }

        mFieldConfig = config;

        setTexts();

    }

    /**
     * Method used to set texts and configuration for child views.
     *
     * Override this method if you want to change the way your child views are instantiated.
     */
    @CallSuper
    protected void setTexts() {
        if(mFieldConfig != null) {
            mEditText.setText(mFieldConfig.getFieldValue());
            // Only the exact, case-sensitive value "Password" switches the value to password
            // input. Other intentions leave the current input type unchanged.
            if(mFieldConfig.getIntention() != null && mFieldConfig.getIntention().equals("Password")) {
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }

            // The field name goes through setLabel, so a leading '*' is shown as superscript.
            setLabel(mFieldConfig.getFieldName());
        }
    }

    /**
     * Sets the label text from a string resource.
     *
     * @param hint the label value.
     */
    public void setLabel(@StringRes int hint) {
        // A label from a resource skips the superscript check.
        mLabel.setText(hint);
    }

    /**
     * Sets the label text, formatting a leading <code>*</code> as superscript.
     *
     * @param hint the label value.
     */
    public void setLabel(CharSequence hint) {
        if (hint == null) {
            mLabel.setText(null);
        } else {
            // Converting to String drops any spans already on the hint before the '*' check runs.
            final CharSequence labelTxt = checkForSuperScript(hint.toString());
            mLabel.setText(labelTxt);

        }
    }

    /**
     * @see TextView#setText(CharSequence, TextView.BufferType)
     */
    public void setText(CharSequence text, TextView.BufferType type) {
        mEditText.setText(text, type);
    }

    public void setText(@StringRes int resid) {
        mEditText.setText(resid);
    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        mEditText.setTextColor(color);
    }
}
