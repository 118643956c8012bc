/*
 * Operation whose doWork returns null without doing any work; its protected constructor limits
 * creation to subclasses and classes in this package.
 */
package com.vellaria.transflonowplus.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

public class SetUserRecipient extends Operation<String> {
    protected SetUserRecipient(Context context) {
        super(context);
    }

    @Override
    protected String doWork() throws JustThrowable {
        return null;
    }


}
