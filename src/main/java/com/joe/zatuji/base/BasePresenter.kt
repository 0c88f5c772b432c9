/*
 * Common presenter for BaseView screens, tied to its screen through the lifecycle library. The
 * static inject finds the presenter a screen declares, registers it as a lifecycle observer and
 * calls onCreate. A screen's base class must therefore call inject before anything relies on the
 * presenter. Subclasses keep subscriptions through addDisposable or eventBus and report failures
 * through handleError. Calls on the view use ?. because async work can finish after the screen is
 * gone.
 */
package com.joe.zatuji.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Bundle
import com.privetra.cheetah.core.async.RxJavaManager
import com.privetra.cheetah.mvp.inject.InjectPresenter
import io.reactivex.disposables.Disposable

/**
 * Observes its screen's lifecycle once the screen's base class has injected it. The view is null
 * after destroy; the bus manager holds both the event subscriptions and the added disposables.
 */
abstract class BasePresenter<V : BaseView>(view: V) : LifecycleObserver {

    protected var view: V? = view

    private val bus = RxJavaManager()

    abstract fun onCreate(savedInstanceState: Bundle?)

    abstract fun onSaveState(outState: Bundle?)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart(owner: LifecycleOwner) {
    }

    // Cleared rather than disposed, so work a subclass adds after super still runs.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroyed(owner: LifecycleOwner) {
        bus.cancelAll()
        view = null
    }

    protected fun eventBus(): RxJavaManager = bus

    protected fun addDisposable(disposable: Disposable) {
        bus.addDisposable(disposable)
    }

    /**
     * Hides the loading dialog first so a failed request never leaves it showing. A throwable with
     * no message passes null, and the base screens show nothing for null.
     */
    protected fun handleError(e: Throwable) {
        view?.hideLoading()
        view?.showError(e.message)
    }

    companion object {
        /**
         * Finds the screen's field marked @InjectPresenter, makes that presenter observe the
         * screen's lifecycle and runs its create hook. Null when the screen has none.
         */
        fun inject(screen: LifecycleOwner, savedInstanceState: Bundle?): BasePresenter<*>? {
            // Walks up from the concrete class because declaredFields lists only fields declared
            // on that exact class, so a presenter field in a parent screen is still found. The
            // first annotated field found wins, nearest subclass first.
            var cls: Class<*>? = screen.javaClass
            while (cls != null) {
                val field = cls.declaredFields.firstOrNull { it.isAnnotationPresent(InjectPresenter::class.java) }
                if (field != null) {
                    field.isAccessible = true
                    // The field must already hold a BasePresenter when the screen reaches inject;
                    // a null or differently typed value makes this cast throw.
                    val presenter = field.get(screen) as BasePresenter<*>
                    screen.lifecycle.addObserver(presenter)
                    presenter.onCreate(savedInstanceState)
                    return presenter
                }
                cls = cls.superclass
            }
            return null
        }
    }
}
