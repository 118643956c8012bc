/*
 * Serves a result of type T from local persistence, from a fresh computation, or from both, as an
 * Observable source. Subclasses supply getPersisted, updatePersisted and doWork. call picks their
 * order from the dataSource string. run is a blocking read that calls doWork only when nothing is
 * persisted. A JustThrowable goes to onError in call and becomes a null result in run.
 */
package com.vellaria.transflonowplus.processor.operations.base;

import android.content.Context;

import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;

import rx.Subscriber;

public abstract class CachedOperation<T> extends AbsOperation<T> {

    /**
     * Utils
     */
    protected final ProviderHelper mProviderHelper;

    /**
     * Source of operation.
     */
    protected String dataSource = "cache_cloud_sources";

    /**
     * Cached Operation Constructor
     * @param context Context
     */
    protected CachedOperation(final Context context) {
        super(context);
        mProviderHelper = ProviderHelper.getInstance(context);
    }

    /**
     * Cached Operation Constructor
     * @param context Context
     * @param source Data Source
     */
    protected CachedOperation(final Context context, final String source) {
        super(context);
        dataSource = source;
        mProviderHelper = ProviderHelper.getInstance(context);
    }

    /**
     * Persisted Data Object
     * @return Persisted Data
     * @throws JustThrowable
     */
    protected abstract T getPersisted() throws JustThrowable;

    /**
     * Update Cache Data
     * @param source Data Object
     * @throws JustThrowable
     */
    protected abstract void updatePersisted(final T source) throws JustThrowable;

    /**
     * Do Action
     * @return Action Result
     * @throws JustThrowable
     */
    protected abstract T doWork() throws JustThrowable;


    @Override
    public final void call(Subscriber<? super T> observer) {
        try {
            T res;
            switch (dataSource) {
                case "cache_only": {
                    res = getPersisted();
                    observer.onNext(res);
                    break;
                }
                case "cloud_only": {
                    res = doWork();
                    // The fresh result is stored before it is emitted, so a failing
                    // updatePersisted suppresses the onNext.
                    updatePersisted(res);
                    observer.onNext(res);
                    break;
                }
                case "cache_cloud_sources":
                default: {
                    // The default path emits twice: the stored value first, then a re-read of
                    // persistence after doWork and updatePersisted, rather than res itself, so
                    // subscribers see what was actually stored.
                    res = getPersisted();
                    observer.onNext(res);
                    res = doWork();
                    updatePersisted(res);
                    observer.onNext(getPersisted());
                }
            }
            // This runs only if no step threw. A JustThrowable skips it, although earlier onNext
            // calls may already have been delivered, for example the cached value when doWork
            // fails.
            observer.onCompleted();
        } catch (JustThrowable t) {
            t.printStackTrace();
            observer.onError(t);
        }
    }

    /**
     * Synchronous run
     * @return result.
     */
    public T run() {
        T res = null;
        try {
            res = getPersisted();
            // A non-null stored value is returned as is, with no refresh. Only a null one triggers
            // doWork and a write.
            if (res == null) {
                res = doWork();
                updatePersisted(res);
            }
        } catch (JustThrowable t) {
            t.printStackTrace();
            res = null;
        }
        return res;
    }
}
