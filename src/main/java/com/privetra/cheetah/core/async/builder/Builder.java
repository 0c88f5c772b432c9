/*
 * One transformer, applied with compose, for both Single and Observable chains: upstream work runs
 * on RxJava's io pool and items and errors arrive on the Android main thread.
 */
package com.privetra.cheetah.core.async.builder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Subscribes on the io scheduler and delivers on the main thread.
 */
public class Builder<T> implements SingleTransformer<T, T>, ObservableTransformer<T, T> {

    @Override public SingleSource<T> apply(Single<T> upstream) {
        // subscribeOn sets where the source runs wherever it sits; observeOn moves only what
        // follows it, so everything after compose runs on the main thread.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
