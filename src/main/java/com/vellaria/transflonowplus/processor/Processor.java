/*
 * Runs an RxJava OnSubscribe on a shared background pool and delivers its events on the Android
 * main thread, routing them through static maps keyed by an operation key. performOperation clears
 * any earlier observer and result for the key, registers the caller's observer, then subscribes an
 * internal observer that looks the caller up by key on every event, so unsubscribe(key) stops
 * delivery without stopping the work. Each onNext value is also cached per key for
 * getPreviousResult until clearOperation removes it.
 */
package com.vellaria.transflonowplus.processor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Processor<Result> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_TIME = 1;

    private static final LinkedBlockingQueue<Runnable> LINKED_BLOCKING_QUEUE
            = new LinkedBlockingQueue<>(50);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            final Thread thread = new Thread(r, "ProcessorPool" + "-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * With the queue bounded at 50, the pool runs up to CORE_POOL_SIZE tasks, queues the next 50,
     * only then adds threads up to MAXIMUM_POOL_SIZE, and past that rejects with
     * RejectedExecutionException. Example on 4 CPUs: 5 run, 50 wait, 4 more threads start, and the
     * 60th concurrent task is rejected.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.MINUTES, LINKED_BLOCKING_QUEUE, THREAD_FACTORY);
    private Long mOperationKey;
    /**
     * Static, so observers and results outlive the Processor that started the operation and are
     * shared by every instance until removed by key.
     */
    private static SimpleArrayMap<Long, Observer> sObservers = new SimpleArrayMap<>();
    private static SimpleArrayMap<Long, Object> sResults = new SimpleArrayMap<>();

    private Observer<Result> mInternalObserver;

    public Processor() {
        initInternalObserver();
    }

    public void unsubscribe(long operationKey) {
        sObservers.remove(operationKey);
    }

    @Nullable
    public <T> T getPreviousResult(@NonNull Class<T> clazz) {
        return getPreviousResult(mOperationKey, clazz);
    }

    @Nullable
    public <T> T getPreviousResult(long operationKey, @NonNull Class<T> clazz) {
        // Returns null when nothing is cached for the key; clazz.cast throws ClassCastException if
        // the cached value is of another type.
        return sResults.containsKey(operationKey) ? clazz.cast(sResults.get(operationKey)) : null;
    }

    public static long getId() {
        long operationKey;
        // Draws random keys, passed through Math.abs, until one has no cached result.
        do {
            operationKey = Math.abs(new Random().nextLong());
        } while (sResults.containsKey(operationKey));
        return operationKey;
    }

    public void performOperation(final long operationKey,
                                 @NonNull Observable.OnSubscribe<Result> operation,
                                 @Nullable Observer observer) {
        mOperationKey = operationKey;
        // Clearing first means reusing a key drops the earlier observer and cached result, so a
        // restart cannot replay stale data.
        clearOperation();
        if (observer != null) {
            sObservers.put(operationKey, observer);
        }
        Observable.create(operation)
                .subscribeOn(Schedulers.from(THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mInternalObserver);
    }

    public static void clearOperation(long operationKey) {
        sObservers.remove(operationKey);
        sResults.remove(operationKey);
    }

    private void clearOperation() {
        clearOperation(mOperationKey);
    }

    private void initInternalObserver() {
        mInternalObserver = new Observer<Result>() {

            @Override
            public void onCompleted() {
                if (sObservers.containsKey(mOperationKey)) {
                    sObservers.get(mOperationKey).onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (sObservers.containsKey(mOperationKey)) {
                    sObservers.get(mOperationKey).onError(e);
                }
            }

            @Override
            public void onNext(Result result) {
                if (sObservers.containsKey(mOperationKey)) {
                    sObservers.get(mOperationKey).onNext(result);
                }
                // Stored after forwarding, so inside the observer's onNext getPreviousResult still
                // returns the prior value; each new value overwrites, keeping only the latest.
                sResults.put(mOperationKey, result);
            }
        };
    }

}
