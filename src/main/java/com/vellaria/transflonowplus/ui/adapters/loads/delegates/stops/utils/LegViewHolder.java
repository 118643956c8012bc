/*
 * Holds the views of one leg row, looked up once from the inflated layout, with setters that
 * LegModelDelegateAdapter calls on every bind. Text setters write values as given. Flag icons
 * switch between VISIBLE and INVISIBLE. The state text and the package container are updated on
 * every call, so nothing from a previous leg survives rebinding.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.ui.widgets.loads.WorkFlowAction;
import com.vellaria.transflonowplus.ui.widgets.loads.custom.LoadContentsPackage;
import com.vellaria.transflonowplus.util.FontUtil;

import java.util.List;

public class LegViewHolder {

    private TextView mNumber, mBolNumber, mWeight, mVolume;
    private ImageView mIsAdhesive, mIsFragile;
    private WorkFlowAction legActionView;
    private LinearLayout mPackagesContainer;
    private TextView legState;

    /**
     * Icon images are assigned once here; binding only changes their visibility.
     */
    public LegViewHolder(View root) {
        mNumber = (TextView) root.findViewById(R.id.tv_contents_number);
        FontUtil.setMediumTypeface(mNumber);

        TextView bollabel = (TextView) root.findViewById(R.id.label_bol);
        FontUtil.setMediumTypeface(bollabel);
        mBolNumber = (TextView) root.findViewById(R.id.tv_bol);
        FontUtil.setMediumTypeface(mBolNumber);

        mWeight = (TextView) root.findViewById(R.id.tv_contents_weight);
        FontUtil.setMediumTypeface(mWeight);
        mVolume = (TextView) root.findViewById(R.id.tv_contents_volume);
        FontUtil.setMediumTypeface(mVolume);

        mIsAdhesive = (ImageView) root.findViewById(R.id.iv_is_hazardous);
        mIsAdhesive.setImageResource(R.drawable.ic_loads_content_type_adhensive);
        mIsFragile = (ImageView) root.findViewById(R.id.iv_is_fragile);
        mIsFragile.setImageResource(R.drawable.ic_loads_content_type_fragile);

        mPackagesContainer = (LinearLayout) root.findViewById(R.id.container_packages);
        legActionView = (WorkFlowAction)root.findViewById(R.id.leg_workflow_actions);
        legState = (TextView)root.findViewById(R.id.tv_leg_state_text);
    }

    /**
     * The step is applied before the listener is attached, each time the row is bound.
     */
    public void InitLegActionView(LoadWorkflowStep operation, WorkFlowAction.WorkflowActionListener actionListener) {
        legActionView.InitView(operation);
        legActionView.setEventListener(actionListener);
    }

    public void setNumber(String number) {
        mNumber.setText(number);
    }

    public void setBolNumber(String bolNumber) {
        mBolNumber.setText(bolNumber);
    }

    public void setWeight(String weight) {
        mWeight.setText(weight);
    }

    public void setVolume(String volume) {
        mVolume.setText(volume);
    }

    /**
     * INVISIBLE keeps the icon's space, so the other views stay in place whether or not the flag
     * is set.
     */
    public void setIsAdhesive(boolean isHazardous) {
        mIsAdhesive.setVisibility(isHazardous? View.VISIBLE : View.INVISIBLE);
    }

    public void setIsFragile(boolean isFragile) {
        mIsFragile.setVisibility(isFragile? View.VISIBLE :  View.INVISIBLE);
    }

    /**
     * When hidden, the view is GONE and frees its space; its old text is left untouched but not
     * shown.
     */
    public void ShowLegStateTextView(boolean isVisible,String text){
        if(isVisible){
            legState.setText(text);
            legState.setVisibility(View.VISIBLE);
        }else {
            legState.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing first stops a recycled row from piling up the previous leg's packages; null or an
     * empty list leaves the container empty. Each LoadContentsPackage is itself a View added
     * directly, and Android rejects a child that still has another parent, so these views must not
     * be attached elsewhere.
     */
    public void setPackages(List<LoadContentsPackage> deliveryContentsPackages) {
        mPackagesContainer.removeAllViews();
        if (deliveryContentsPackages != null && deliveryContentsPackages.size() > 0) {
            for (LoadContentsPackage p:deliveryContentsPackages) {
                mPackagesContainer.addView(p);
            }
        }
    }

}
