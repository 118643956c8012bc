/*
 * Wraps a LegModel for a leg row. It precomputes the row label, BOL and weight/volume display
 * strings, and it holds UI extras supplied from outside: package views, workflow step, action
 * listener and state text. The derived strings are refreshed by invalidateData only from the
 * constructor and setLegModel. The adhesive and fragile flags are read live from the wrapped leg.
 * Equality depends only on the wrapped leg.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.PackageModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.widgets.loads.WorkFlowAction;
import com.vellaria.transflonowplus.ui.widgets.loads.custom.LoadContentsPackage;
import com.vellaria.transflonowplus.util.dictionary.DictionaryUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LegDataModel<T extends LegModel> implements DelegateAdapterDataModel<T> {

    /**
     * One formatter is shared by all instances; SimpleDateFormat is not thread-safe, so calling
     * getDate from several threads at once can corrupt its output.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat sFormatter = new SimpleDateFormat("MMMM d, yyyy");

    private T mLeg;
    private String mNumber;
    private String mBol;
    private String mWeight;
    private String mVolume;
    private List<LoadContentsPackage> mContentsPackages;
    private LoadWorkflowStep operation;
    private WorkFlowAction.WorkflowActionListener actionListener;
    private String mLegState;


    public LegDataModel(T LegModel, int legNumber) {
        mLeg = LegModel;
        // A legNumber of 3 becomes the label "3.".
        mNumber = String.valueOf(legNumber)+".";
        invalidateData();
    }

    public void setLegModel(T LegModel) {
        mLeg = LegModel;
        invalidateData();
    }

    public WorkFlowAction.WorkflowActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(WorkFlowAction.WorkflowActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Requires a non-null leg, and for a present package, non-null weight and volume. No package,
     * or a zero value, gives an em dash. Otherwise the value gets two decimals plus the dictionary
     * unit text when that text is non-empty: weight 1234.5 with unit text "lb" gives "1234.50 lb".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private void invalidateData() {
        mBol = mLeg.getBolNumber();
        PackageModel pack = mLeg.getPackage();
        if (pack==null) {
            mWeight = "\u2014";
            mVolume = "\u2014";
        }
        else {
            String wt = DictionaryUtils.getValue(pack.getWeight().getUnit());
            if (pack.getWeight().getValue()==0) {
                mWeight = "\u2014";
            }
            else {
                mWeight = String.format("%.2f", pack.getWeight().getValue()) +
                        (TextUtils.isEmpty(wt) ? "" : " " + wt);
            }
            String vol = DictionaryUtils.getValue(pack.getVolume().getUnit());
            if (pack.getVolume().getValue()==0) {
                mVolume = "\u2014";
            }
            else {
                mVolume = String.format("%.2f", pack.getVolume().getValue()) +
                        (TextUtils.isEmpty(vol) ? "" : " " + vol);
            }
        }
    }

    public void setPackages(List<LoadContentsPackage> loadContentsPackages) {
        mContentsPackages = loadContentsPackages;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getBol() {
        return mBol;
    }

    public String getmLegState() {
        return mLegState;
    }

    public void  setmLegState(String legState){mLegState=legState;}

    public String getWeight() {
        return mWeight;
    }

    public String getVolume() {
        return mVolume;
    }

    public boolean isAdhesive() {
        return mLeg.isAdhesive();
    }

    public boolean isFragile() {
        return mLeg.isFragile();
    }

    public List<LoadContentsPackage> getContentsPackages() {
        return mContentsPackages;
    }

    /**
     * Formats the current time, not anything from the leg.
     */
    public String getDate() {
        return sFormatter.format(new Date());
    }

    public LoadWorkflowStep getOperation() {
        return operation;
    }

    public void setOperation(LoadWorkflowStep operation) {
        this.operation = operation;
    }

    @Override
    public T getData() {
        return mLeg;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * True when o is the wrapped leg object itself, so a model equals its own raw LegModel, or
     * when o is a LegDataModel whose leg equals this one. Number, state, packages and listener are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o==null) {
            return false;
        }
        else if (o==mLeg) {
            return true;
        }
        else if (o instanceof LegDataModel) {
            LegDataModel x = (LegDataModel) o;
            return mLeg.equals(x.mLeg);
        }
        else {
            return false;
        }
    }

}
