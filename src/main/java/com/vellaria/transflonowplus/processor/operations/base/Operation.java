/*
 * Simplest Observable source: each subscription runs doWork once, synchronously inside call, then
 * emits its single result and completes, or reports a JustThrowable through onError.
 */
package com.vellaria.transflonowplus.processor.operations.base;

import android.content.Context;

import com.vellaria.transflonowplus.errors.JustThrowable;

import rx.Observable;
import rx.Subscriber;

public abstract class Operation<T> implements Observable.OnSubscribe<T> {

    /**
     * Context
     */
    protected final Context mContext;

    /**
     * Operation Constructor
     * @param context Context
     */
    public Operation(final Context context) {
        mContext = context;
    }

    /**
     * Do Action
     * @return Action Result
     * @throws JustThrowable
     */
    protected abstract T doWork() throws JustThrowable;

    @Override
    public final void call(Subscriber<? super T> observer) {
        try {
            // Unchecked exceptions from doWork are not caught here and propagate out of call
            // instead of reaching onError.
            observer.onNext(doWork());
            observer.onCompleted();
        } catch (JustThrowable t) {
            observer.onError(t);
        }
    }
}
