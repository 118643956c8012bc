/*
 * Base for RxJava operations: a subclass keeps the Android context and supplies call, which an
 * Observable runs on each subscription to push results to the subscriber.
 */
package com.vellaria.transflonowplus.processor.operations.base;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;

public abstract class AbsOperation<T> implements Observable.OnSubscribe<T> {

    /**
     * Context
     */
    protected final Context mContext;

    /**
     * Operation Constructor
     * @param context Context
     */
    protected AbsOperation (final Context context) {
        mContext = context;
    }


    @Override
    public abstract void call(Subscriber<? super T> observer);
}
