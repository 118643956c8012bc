/*
 * Shows one package line of a load's contents, with a description and a quantity, as a compound
 * view built from its own layout. Every constructor runs init, which inflates the layout into this
 * view, keeps both text views and applies the regular typeface to them. The setters then only
 * write text.
 */
package com.vellaria.transflonowplus.ui.widgets.loads.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.FontUtil;

public class LoadContentsPackage extends RelativeLayout {

    private TextView mPackageDescription;
    private TextView mPackageQuantity;

    public LoadContentsPackage(Context context)
    {
        super(context);
        init(context);
    }

    public LoadContentsPackage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LoadContentsPackage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.widget_delivery_contents_packages, this, true);

        mPackageDescription = (TextView)findViewById(R.id.tv_package_name);
        FontUtil.setRegularTypeface(mPackageDescription);
        mPackageQuantity = (TextView)findViewById(R.id.tv_package_quantity);
        FontUtil.setRegularTypeface(mPackageQuantity);
    }

    /**
     * The null check only skips the call when the inflated layout has no tv_package_name. A null
     * description is passed on to setText unchanged.
     */
    public void setPackageDescription(String description)
    {
        if (mPackageDescription != null)
        {
            mPackageDescription.setText(description);
        }
    }

    public void setPackageQuantity(String quantity)
    {
        if (mPackageQuantity != null)
        {
            mPackageQuantity.setText(quantity);
        }
    }

}
