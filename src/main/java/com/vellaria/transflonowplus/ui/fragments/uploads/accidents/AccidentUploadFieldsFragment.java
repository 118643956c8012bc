/*
 * Accident form on the shared problem-upload fields screen. After the base onCreate, it points
 * mProblemUploads at the recipient's accident upload configuration. It can also fill in sample
 * values for one development setup.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.accidents;

import android.os.Bundle;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BaseProblemUploadFieldsFragment;

public class AccidentUploadFieldsFragment extends BaseProblemUploadFieldsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProblemUploads = mRecipientHelper.getAccidents();
    }

    @Override
    protected void addFakeData() {
        // Fills sample text only when the selected server label is "Dev" and the recipient id
        // matches exactly. It needs at least eight fields, because get(7) throws otherwise.
        if("Dev".equals(Chest.ServerUris.getSelectedServerLabel()) && "TFLO01F1".equals(mRecipientHelper.getRecipientId())) {
            mTransFieldsList.get(0).setText("today");
            mTransFieldsList.get(1).setText("noon");
            mTransFieldsList.get(2).setText("laundry");
            mTransFieldsList.get(3).setText("Petrovich");
            mTransFieldsList.get(4).setText("Da");
            mTransFieldsList.get(5).setText("Da");
            mTransFieldsList.get(6).setText("Da");
            mTransFieldsList.get(7).setText("Magic");
        }
    }
}
