/*
 * Contract for running tasks in the background, optionally reporting success or the thrown error
 * to a Callback, and cancelling all outstanding work.
 */
package com.privetra.cheetah.core.async;

import android.arch.lifecycle.LifecycleObserver;

public interface IAsyncExecutor extends LifecycleObserver {

    void cancelAll();

    void execute(Task task);

    void execute(Task task, Callback callback);

    interface Task {
        void run() throws Exception;
    }

    interface Callback {
        void onSuccess();

        void onError(Throwable throwable);

    }
}
