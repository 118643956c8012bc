/*
 * Shows one load workflow step as either a set of buttons or a single slide-to-unlock slider, and
 * reports the user's choice to a listener. InitView picks the presentation from the step's items,
 * and each Init helper first calls ResetAllComponent so that only the controls named by the items
 * end up visible. Button clicks go to onClick and slider unlocks go to onUnlock. Each hands a step
 * to WorkflowActionListener.OnAction and then hides the whole widget. Both do nothing until
 * setEventListener and a non-null step have been supplied.
 */
package com.vellaria.transflonowplus.ui.widgets.loads;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStepItem;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SlideToUnlock;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SliderLeftToRight;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SliderRightToLeft;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Componente generico de las operaciones
 *
 */
public class WorkFlowAction extends RelativeLayout implements View.OnClickListener, SlideToUnlock.OnUnlockListener {

    /**
     * Buttons are matched to step items whose type is "leftButton" or "rightButton", and onClick
     * tells them apart by view id.
     */
    private Button leftButton;
    private Button rightButton;

    /**
     * InitSliderView shows at most one of the two sliders per step. Both sliders report to
     * onUnlock.
     */
    private SliderLeftToRight sliderLeftToRight;
    private SliderRightToLeft sliderRightToLeft;

    /**
     * Visible only through ShowAddressBox. ResetAllComponent hides it, as do both Init helpers.
     */
    private TextView deliveryInfo;

    private LinearLayout buttonsContainer;

    /** The mListener u sed to send a message when we recognize an action. */
    private WorkflowActionListener mListener;

    /**
     * Step last given to InitView or setmOperation. onClick and onUnlock ignore input while it is
     * null, and getOperationItemByButton reads it with no null check.
     */
    private LoadWorkflowStep mOperation;

    public WorkFlowAction(Context context) {
        super(context);
        init(context, null);
    }

    public WorkFlowAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WorkFlowAction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LoadWorkflowStep getmOperation() {
        return mOperation;
    }

    public void setmOperation(LoadWorkflowStep mOperation) {
        this.mOperation = mOperation;
    }

    /**
     * Returns the layout resource.
     */
    protected int getLayoutResource() {
        return R.layout.layout_load_workflow_actions;
    }

    /**
     * Inflates the layout into this view and looks up each child once. In the layout editor
     * nothing is inflated and every view field stays null, so the Show methods cannot run there.
     */
    private void init(Context context, AttributeSet attrs) {

        if (!isInEditMode()) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            inflater.inflate(getLayoutResource(), this, true);

            buttonsContainer = (LinearLayout) findViewById(R.id.ll_buttons_container);

            leftButton = (Button) findViewById(R.id.btn_workflow_left);
            leftButton.setOnClickListener(this);

            rightButton = (Button) findViewById(R.id.btn_workflow_right);
            rightButton.setOnClickListener(this);

            sliderLeftToRight = (SliderLeftToRight) findViewById(R.id.slider_left_to_right);
            sliderLeftToRight.setOnUnlockListener(this);

            sliderRightToLeft = (SliderRightToLeft) findViewById(R.id.slider_right_to_left);
            sliderRightToLeft.setOnUnlockListener(this);

            deliveryInfo = (TextView) findViewById(R.id.load_stu_delivery_info_address);

        }

    }

    public void ShowButtonsContainer(Boolean show) {
        if (show) {
            buttonsContainer.setVisibility(View.VISIBLE);
        } else {
            buttonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * icon is a drawable id. Any value above zero builds a label with text plus icon through
     * StringUtils, while 0 gives plain text. GetButtonIconResource returns 0 for a missing or
     * unknown icon. Hiding the button leaves its old text in place.
     */
    public void ShowLeftButton(Boolean show, String buttonText, int icon) {
        if (show) {
            if (icon > 0) {
                leftButton.setText(StringUtils.CreateButtonLabelWithIcon(getContext(), buttonText, icon));
            } else {
                leftButton.setText(buttonText);
            }
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void ShowRightButton(Boolean show, String buttonText, int icon) {
        if (show) {
            if (icon > 0) {
                rightButton.setText(StringUtils.CreateButtonLabelWithIcon(getContext(), buttonText, icon));
            } else {
                rightButton.setText(buttonText);
            }
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * The text is only replaced when showing the box. Hiding it keeps whatever text was there
     * before.
     */
    public void ShowAddressBox(Boolean show, Spanned textToShow) {
        if (show) {
            deliveryInfo.setVisibility(View.VISIBLE);
            deliveryInfo.setText(textToShow);
        } else {
            deliveryInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The first string is the label on the slider itself and the second is the description, which
     * are set in the opposite order from the parameters.
     */
    public void ShowRightToLeftSlider(Boolean show, String textSlider, String descriptioText) {
        if (show) {
            sliderRightToLeft.setVisibility(View.VISIBLE);
            sliderRightToLeft.setDescriptionLabel(descriptioText);
            sliderRightToLeft.setSliderLabel(textSlider);
        } else {
            sliderRightToLeft.setVisibility(View.GONE);
        }
    }

    public void ShowLeftToRightSlider(Boolean show, String textSlider, String descriptionText) {
        if (show) {
            sliderLeftToRight.setVisibility(View.VISIBLE);
            sliderLeftToRight.setDescriptionLabel(descriptionText);
            sliderLeftToRight.setSliderLabel(textSlider);
        } else {
            sliderLeftToRight.setVisibility(View.GONE);
        }
    }

    /**
     * A null step hides every control without changing the widget's own visibility. For a step
     * with one item of itemType "itemtype_slider", a slider is shown. Two or more items always get
     * buttons, whatever their itemType. With zero items every control is hidden, but the widget is
     * still made visible.
     */
    public void InitView(LoadWorkflowStep operation) {



        if (null == operation) {
            ResetAllComponent();
        } else {
            mOperation = operation;
            if (operation.getItems().size() == 1) {
                switch (operation.getItems().get(0).getItemType()) {
                    case "itemtype_button":
                        InitButtonsView(operation);
                        break;
                    case "itemtype_slider":
                        InitSliderView(operation);
                        break;
                    // A single item with an unrecognised itemType skips the reset, so the controls
                    // from the previous step stay as they were.
                    default:
                        break;

                }

            } else if (operation.getItems().size() > 1) {

                InitButtonsView(operation);

            } else {

                ResetAllComponent();
            }

            // Undoes the GONE set by onClick or onUnlock after the previous action, so the same
            // widget can show the next step.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The direction is chosen from the first item's getType, not its getItemType. Any other type
     * value leaves every control hidden after the reset.
     */
    private void InitSliderView(LoadWorkflowStep operation) {
        if (null == operation || null == operation.getItems())
            return;
        ResetAllComponent();

        LoadWorkflowStepItem item = operation.getItems().get(0);

        setVisibility(View.VISIBLE);

        switch (item.getType()) {
            case "leftToRightSlider":
                ShowLeftToRightSlider(true, item.getShortText(), item.getLongText());
                break;

            case "rightToLeftSlider":
                ShowRightToLeftSlider(true, item.getShortText(), item.getLongText());
                break;

            default:
                break;
        }
    }

    /**
     * Only items typed "leftButton" or "rightButton" show a button, and other types are skipped.
     * If two items share a position, the later one's label and icon win.
     */
    private void InitButtonsView(LoadWorkflowStep operation) {

        if (null == operation || null == operation.getItems())
            return;

        ResetAllComponent();

        ShowButtonsContainer(true);

        for (LoadWorkflowStepItem item : operation.getItems()) {

            String type = item.getType();

            switch (type) {
                case "leftButton":
                    ShowLeftButton(true, item.getShortText(), GetButtonIconResource(item.getIcon()));
                    break;
                case "rightButton":
                    ShowRightButton(true, item.getShortText(), GetButtonIconResource(item.getIcon()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For example, "checkMark" maps to ic_agree and "cross" maps to ic_disagree. Empty, null or
     * unknown names give 0, which the Show methods treat as having no icon.
     */
    private int GetButtonIconResource(String iconType) {
        int iconResource = 0;

        if (!StringUtils.isEmpty(iconType)) {
            switch (iconType) {
                case "checkMark":
                    iconResource = R.drawable.ic_agree;
                    break;

                case "cross":
                    iconResource = R.drawable.ic_disagree;
                    break;

                default:
                    break;
            }
        }

        return iconResource;
    }

    /**
     * Hides both sliders, both buttons, the address box and the button container. It does not
     * clear mOperation or change the widget's own visibility.
     */
    public void ResetAllComponent() {
        ShowLeftToRightSlider(false, null, null);
        ShowRightToLeftSlider(false, null, null);
        ShowLeftButton(false, null, 0);
        ShowRightButton(false, null, 0);

        ShowAddressBox(false, null);
        ShowButtonsContainer(false);

    }

    /**
     * Sets the workflow action listener.
     *
     * @param listener The listener.
     */
    public void setEventListener(WorkflowActionListener listener) {
        mListener = listener;
    }

    /**
     * Forwards the stored step as it is, with all its items. A button click instead forwards the
     * copy built by getOperationItemByButton.
     */
    @Override
    public void onUnlock() {

        if (null != mListener && null != mOperation) {
            mListener.OnAction(mOperation);
            setVisibility(View.GONE);
        }

    }

    /**
     * Clicks are dropped unless both a step and a listener are set. Each handled click hides the
     * widget until InitView runs again.
     */
    @Override
    public void onClick(View v) {

        if (null != mOperation && null != mListener) {

            switch (v.getId()) {
                case R.id.btn_workflow_left:
                    mListener.OnAction(getOperationItemByButton("leftButton"));
                    setVisibility(View.GONE);
                    break;

                case R.id.btn_workflow_right:
                    mListener.OnAction(getOperationItemByButton("rightButton"));
                    setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Clones the stored step and appends the first item whose type equals buttonPosition to the
     * clone's item list. For example, "rightButton" on a step with items typed leftButton and
     * rightButton appends the second item. If no item matches, nothing is appended. mOperation
     * must be set before this is called.
     */
    public LoadWorkflowStep getOperationItemByButton(String buttonPosition) {

        LoadWorkflowStep operation = mOperation.clone();

        for (LoadWorkflowStepItem it : mOperation.getItems()) {
            if (it.getType().equals(buttonPosition)) {
                operation.getItems().add(it);
                break;
            }
        }

        return operation;
    }


    /**
     * Interface to implement when we want to listen to workflow actions.
     */
    public interface WorkflowActionListener {
        /**
         * Receives the step chosen by a button click or a slider unlock, after which the widget
         * hides itself.
         */
        public void OnAction(LoadWorkflowStep operation);
    }
}
