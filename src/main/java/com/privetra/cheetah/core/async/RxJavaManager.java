/*
 * Combines task execution with event subscriptions on the shared RxBus. Tasks go to a fresh
 * executor from ExecutorProvider.createExecutor, not the cached one. Each subscription's
 * Disposable is kept both in a CompositeDisposable, for disposal, and in a map keyed by event
 * class, which blocks repeat subscriptions; cancelAll disposes everything and empties the map,
 * after which the same classes can be subscribed again.
 */
package com.privetra.cheetah.core.async;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.ConcurrentHashMap;

public class RxJavaManager implements IAsyncExecutor, EventBus {
    private IAsyncExecutor executor;
    private ConcurrentHashMap<Class, Disposable> subscriptionsByType;
    private RxBus rxBus;
    private CompositeDisposable disposables;
    private CompositeDisposable subscriptions;

    public RxJavaManager() {
        this.rxBus = RxBus.getInstance();
        this.disposables = new CompositeDisposable();
        this.subscriptions = new CompositeDisposable();
        this.executor = ExecutorProvider.createExecutor();
    }

    @Override
    public void cancelAll() {
        if (this.disposables != null) {
            this.disposables.clear();
        }

        if (this.subscriptions != null) {
            this.subscriptions.clear();
        }

        if (this.subscriptionsByType != null) {
            this.subscriptionsByType.clear();
        }

        // Also cancels tasks started through execute.
        this.executor.cancelAll();
    }

    /**
     * Disposables added here are disposed by cancelAll.
     */
    public void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }

    @Override
    public void execute(Task task) {
        this.executor.execute(task, null);
    }

    @Override
    public void execute(Task task, IAsyncExecutor.Callback callback) {
        this.executor.execute(task, callback);
    }

    @Override
    public <T> void subscribe(Class<T> cls, Consumer<T> consumer) {
        // Defaults delivery to the Android main thread.
        subscribe(cls, consumer, AndroidSchedulers.mainThread());
    }

    /**
     * Subscribes at most once per event type; later calls for an already subscribed type are ignored.
     */
    public <T> void subscribe(Class<T> cls, Consumer<T> consumer, Scheduler scheduler) {
        if (this.subscriptionsByType != null && this.subscriptionsByType.containsKey(cls)) {
            return;
        }
        Flowable flowable = rxBus.observe(cls);
        // With a null scheduler there is no thread switch, so consumers normally run on the thread
        // that called post.
        if (scheduler != null) {
            flowable = flowable.observeOn(scheduler);
        }

        Disposable disposable = flowable.subscribe(consumer);
        subscriptions.add(disposable);

        if (this.subscriptionsByType == null) {
            this.subscriptionsByType = new ConcurrentHashMap<>();
        }

        this.subscriptionsByType.put(cls, disposable);
    }


    @Override
    public <T> void post(T event) {
        // Goes through the RxBus singleton, so matching subscribers of every manager receive the
        // event.
        rxBus.post(event);
    }
}
