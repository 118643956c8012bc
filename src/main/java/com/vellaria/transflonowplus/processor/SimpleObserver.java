package com.vellaria.transflonowplus.processor;

import rx.Observer;

/**
 * Observer that does nothing; subclasses override only the callbacks they need.
 */
public class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
