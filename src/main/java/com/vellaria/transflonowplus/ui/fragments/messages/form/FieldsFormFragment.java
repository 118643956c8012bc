/*
 * Builds one editable field row per field of the form definition, with spacer views between rows,
 * pre-fills values from the load and from the recipient's registration fields, and turns the
 * filled form into an outgoing form message. Field views get consecutive ids from a random base
 * that is saved across recreation, so the rebuilt fields keep their ids and a barcode result
 * carrying a field id can be routed back to its field. Validation stops at the first field that
 * reports an error, shows it and focuses that field. With no fields the empty label is shown and
 * the message carries no metadata.
 */
package com.vellaria.transflonowplus.ui.fragments.messages.form;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.ui.activities.barcode.BarCodeScannerActivity;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FieldsFormFragment extends BaseFormFragment {
    private static final String TAG = "FieldsFormFragment";
    private static final String OUT_STATE_FIRST_FIELD_ID = "out_state_first_field_id";
    public static final String BAR_CODE_FIELD_ID_EXTRA = "BarCodeFieldId";
    public static final String BAR_CODE_SCANNED_RESULTS_EXTRA = "BarCodeScannedResults";

    /**
     * Request code used when starting the scanner and matched in onActivityResult.
     */
    private final int BARCODE_SCAN_REQUEST = 1129;

    private LinearLayout mFieldsContainer;
    /**
     * Widgets in the same order as the definition's fields; bindFieldConfigs pairs them by index
     * and the message metadata follows this order.
     */
    private List<TransField> mTransFieldsList;
    /**
     * -1 means no id base has been chosen yet.
     */
    private int mFirstFieldId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list starts empty before any view exists, so lookups and validation see an empty
        // list, not null, until the form is built.
        mTransFieldsList = new ArrayList<>();

        if (savedInstanceState != null) {
            // Restoring the base gives the rebuilt fields the same ids they had before recreation.
            mFirstFieldId = savedInstanceState.getInt(OUT_STATE_FIRST_FIELD_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // this will switch visibility of fields layout if there are status fields definitions
        mFieldsContainer = (LinearLayout) mRoot.findViewById(R.id.fields_layout);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now super has built the form when a definition exists; the Send button is added
        // afterwards.
        initActionListener();
        addLabeledButton(R.string.label_send);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(OUT_STATE_FIRST_FIELD_ID, mFirstFieldId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK leaves the form untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case BARCODE_SCAN_REQUEST:
                // The field id comes from the result data; a missing id, or one that no current
                // field has, leaves the form unchanged.
                int initiatingFieldId = data.getIntExtra(BAR_CODE_FIELD_ID_EXTRA, -1);
                if (initiatingFieldId != -1) {
                    TransField initiatingField = getTransField(initiatingFieldId);
                    if (initiatingField != null) {
                        initiatingField.setText(
                                data.getStringExtra(BAR_CODE_SCANNED_RESULTS_EXTRA));
                    }
                }

                break;
            default:
                break;

        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_field_form_message;
    }

    @Override
    public void initForm() {
        // Any field switches to the field list; zero fields shows the empty label and drops the id
        // base.
        if (mFormHelper.getFields().size() > 0) {
            showStatusFields();
        } else {
            hideStatusFields();
        }
    }

    @Override
    public RecipientOutgoingMessageModel createFormMessage() {
        // validate input
        List<IdValueModel> metaData = new ArrayList<>();
        // Invalid input returns null, which buildAndSendMessage reports to the host as an error.
        if (mFormHelper.getFields() != null && mFormHelper.getFields().size() > 0) {
            if (!validateFields()) {
                return null;
            }

            // Values are read from each widget's field config in list order, giving one id-value
            // pair per field.
            for (TransField transF : mTransFieldsList) {
                IdValueModel data = new IdValueModel();
                data.setId(transF.getFieldConfig().getFieldId());
                data.setValue(transF.getFieldConfig().getFieldValue());

                metaData.add(data);
            }
        }
        // Location is optional; coordinates are added as strings only when a last known location
        // exists.
        Location location = Chest.getLastKnowLocation();

        RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();
        message.setRecipientId(mRecipient.getRecipientId());
        // The form's status text becomes the message body, and the form flag marks it as a form
        // message.
        message.setMessage(mFormHelper.getStatus());
        message.setMetaFields(metaData);
        message.setForm(true);
        if (location != null) {
            message.setLocationLatitude(String.valueOf(location.getLatitude()))
                    .setLocationLongitude(String.valueOf(location.getLongitude()));
        }

        return message;
    }

    private void showStatusFields() {
        // hide no fields label
        if (mFieldsContainer != null) {
            mEmptyLabel.setVisibility(View.GONE);
            mFieldsContainer.setVisibility(View.VISIBLE);
            // Existing rows are removed first, so rebuilding through updateFormArguments does not
            // append to the old rows.
            mFieldsContainer.removeAllViews();
        } else {
            throw new IllegalArgumentException("Layout must contain linear layout with id: "
                    + "ll_recipient_fields_container");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A fresh list replaces any earlier one, so indexes again match the definition's fields.
        mTransFieldsList = new ArrayList<>(mFormHelper.getFields().size());

        // if first field id is not already defined(e.g. after screen orientation) than define new id
        // for first field, all other fields will be defined using it
        if (mFirstFieldId < 0) {
            // Bounding by MAX_VALUE minus the field count keeps every id in range: nextInt gives
            // at most MAX_VALUE - n - 1, so with 3 fields the last id is at most MAX_VALUE - 2 and
            // never overflows.
            mFirstFieldId = new Random().nextInt(Integer.MAX_VALUE - mFormHelper.getFields().size());
        }
        int id = mFirstFieldId;

        for (int i = 0; i < mFormHelper.getFields().size(); i++) {
            // With the container as root the row is attached and the container itself is returned,
            // so findViewById searches every row; it finds the new row's field only because setId
            // has already changed the id of each earlier field.
            View fieldView = inflater.inflate(R.layout.layout_recipient_model_field,
                    mFieldsContainer);
            assert fieldView != null;
            TransField fieldEditText = (TransField) fieldView.findViewById(R.id.et_field);
            fieldView.setFocusable(false);
            // Consecutive ids: with base 500 and 3 fields the ids are 500, 501 and 502.
            fieldEditText.setId(id);
            mTransFieldsList.add(fieldEditText);
            id++;

            // add transparent view between fields
            if (i < mFormHelper.getFields().size() - 1) {
                View transparentDivider = new View(getActivity());
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.margin_and_half));
                mFieldsContainer.addView(transparentDivider, dividerParams);
            }
        }

        // Binding runs after all rows exist because it pairs widgets and fields by index.
        bindFieldConfigs(mFormHelper.getFields());
    }

    private void hideStatusFields() {
        if (mFieldsContainer == null) {
            throw new IllegalArgumentException("Layout must contain linear layout with id: "
                    + "ll_recipient_fields_container");
        }
        // clear field id
        mFirstFieldId = -1;
        mFieldsContainer.setVisibility(View.GONE);
        mEmptyLabel.setVisibility(View.VISIBLE);
    }

    private void bindFieldConfigs(List<FieldHelper> fields) {
        // Empty defaults mean no load value is pre-filled when there is no load.
        String bolNumber = "";
        String loadNumber = "";
        String zipCode = "";

        if (mLoad != null) {
            bolNumber = mLoad.getBolNumber();
            //if this value was changed than now this load uses scanLoadNumber...
            loadNumber = mLoad.getScanLoadNumber();
            // if this value was changed than now this load uses end stop zip code... etc.
            zipCode = mLoad.getTo() != null ? mLoad.getTo().getZip() : "";
        }

        for (int i = 0; i < mFormHelper.getFields().size(); i++) {
            // Each widget is bound to a clone rather than the definition's own field object.
            FieldHelper field = fields.get(i).clone();
            final TransField transField = mTransFieldsList.get(i);
            // Captured as a final local so the scan click handler can send this field's view id to
            // the scanner.
            final int fieldId = transField.getId();
            transField.setFieldConfig(field);

            String usageType = field.getUsageType();
            // A null definition value is treated as empty.
            String fieldValue = field.getFieldValue() == null ? "" : field.getFieldValue();
            if (usageType != null) {
                // A load value is used only when the field is empty or already holds that value:
                // an empty field with BOL B1 gets B1 and is marked pre-populated, while a field
                // holding X9 does not get B1 and is marked not pre-populated.
                if ("bolnumber".equals(usageType) && !StringUtils.isEmpty(bolNumber)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(bolNumber)) {
                        transField.setText(bolNumber);
                        transField.setPrePopulated(true);
                    } else {
                        // prepare to expose to user
                        transField.setPrePopulated(false);
                    }

                } else if ("loadnumber".equals(usageType) && !StringUtils.isEmpty(loadNumber)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(loadNumber)) {
                        transField.setText(loadNumber);
                        transField.setPrePopulated(true);
                    } else {
                        // prepare to expose to user
                        transField.setPrePopulated(false);
                    }

                } else if ("zipcode".equals(usageType) && !StringUtils.isEmpty(zipCode)) {
                    if (StringUtils.isEmpty(fieldValue) || fieldValue.equals(zipCode)) {
                        transField.setText(zipCode);
                        transField.setPrePopulated(true);
                    } else {
                        // prepare to expose to user
                        transField.setPrePopulated(false);
                    }

                }
            }

            // Only Barcode fields get a scan handler; its request code lets onActivityResult pick
            // up the result.
            if (transField.getFieldConfig().getIntention().equals("Barcode")) {
                transField.getImageButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), BarCodeScannerActivity.class);
                        intent.putExtra(BAR_CODE_FIELD_ID_EXTRA, fieldId);
                        startActivityForResult(intent, BARCODE_SCAN_REQUEST);
                    }
                });
            }

            // Registration values apply only to fields still empty, so a value already set from
            // the load is kept.
            bindRegistrationFieldValue(transField);
        }
    }

    /**
     * Matches the field's registration key against the recipient's registration field ids,
     * ignoring case. The first match with a non-empty value sets the text and ends the loop; a
     * match with an empty value is skipped and the search continues. After the text is set, a
     * non-empty widget value that differs from the registration value marks the field not
     * pre-populated, otherwise it stays pre-populated.
     */
    private void bindRegistrationFieldValue(TransField transField) {
        if (!StringUtils.isEmpty(
                transField.getFieldConfig().getmRegistrationField())) {
            // field can be prepopulated only if current value is empty
            if (StringUtils.isEmpty(transField.getText().toString())) {
                for (FieldHelper registrationField : mRecipient.getRegistrationFields()) {
                    if (registrationField.getFieldId().toLowerCase()
                            .equals(transField.getFieldConfig().getmRegistrationField()
                                    .toLowerCase())) {
                        if (!StringUtils.isEmpty(registrationField.getFieldValue())) {
                            transField.setText(registrationField.getFieldValue());
                            transField.setPrePopulated(true);

                            if (!StringUtils.isEmpty(transField.getValue())
                                    && !transField.getValue()
                                    .equals(registrationField.getFieldValue())) {
                                transField.setPrePopulated(false);
                                break;
                            } else {
                                // we're done
                                transField.setText(registrationField.getFieldValue());
                                transField.setPrePopulated(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by view id; returns null when the list is null or no field has that id.
     */
    private TransField getTransField(int initiatingFieldId) {
        if (mTransFieldsList != null) {
            for (TransField field : mTransFieldsList) {
                if (field.getId() == initiatingFieldId) {
                    return field;
                }
            }
        }

        return null;
    }

    /**
     * Fields are checked in display order and the first error message ends the check: it is shown
     * as a toast, the pre-populated flag is cleared on the widget and its config, and the keyboard
     * and focus move to that field. With no root view nothing is checked and true is returned.
     */
    private boolean validateFields() {
        Log.d(TAG, "Starting validation.");

        if (mRoot != null) {
            mRoot.clearFocus();
            for (final TransField transF : mTransFieldsList) {
                String errorMsg = transF.validate();
                if (errorMsg != null) {
                    showToast(errorMsg);
                    if (transF.isPrePopulated()) {
                        transF.setPrePopulated(false);
                        // mark field level prepopulated flag as well
                        // used to prevent updating of prepopulated field config data with string.empty
                        transF.getFieldConfig().setPrePopulated(false);
                    }
                    KeyboardUtil.showKeyboard(getActivity(), transF);
                    transF.requestFocus();
                    return false;
                }
            }
        }

        return true;
    }
}
