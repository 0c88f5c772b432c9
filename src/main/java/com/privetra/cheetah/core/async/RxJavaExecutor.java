/*
 * IAsyncExecutor built on RxJava in which both execute forms delegate to executeDelayed with zero
 * delay, a null callback meaning no report. Every subscription joins one CompositeDisposable,
 * which cancelAll clears.
 */
package com.privetra.cheetah.core.async;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxJavaExecutor implements IAsyncExecutor {
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void cancelAll() {
        // clear disposes pending and running tasks but leaves the composite usable for later
        // executes.
        disposables.clear();
    }

    @Override
    public void execute(Task task) {
        execute(task, null);
    }

    @Override
    public void execute(Task task, Callback callback) {
        executeDelayed(task, callback, 0);
    }


    /**
     * Runs the task on the io scheduler after the given delay and reports the outcome on the main thread.
     */
    public void executeDelayed(Task task, Callback callback, long delayedMills) {
        // Even with zero delay the timer fires on an io thread, so the task never runs on the
        // caller's thread.
        Disposable disposable = Observable.timer(delayedMills, TimeUnit.MILLISECONDS, Schedulers.io())
                .flatMap(aLong -> Observable.create(e -> {
                    task.run();
                    // The placeholder item makes the subscriber's onNext fire, which is where
                    // onSuccess is called; an exception from run skips it and goes to onError.
                    e.onNext("no result");
                    e.onComplete();
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onError(throwable);
                    }
                });

        disposables.add(disposable);
    }
}
