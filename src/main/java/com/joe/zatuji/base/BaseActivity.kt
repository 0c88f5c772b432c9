/*
 * Base screen that gives every BaseView activity a layout, an optional presenter, a reused loading
 * dialog and toast output. BasePresenter.inject runs after setContentView, so the views already
 * exist when the presenter's create hook runs. The presenter is also handed the outgoing state on
 * save. onDestroy dismisses the single lazily made dialog, so it is not left showing once the
 * activity is gone.
 */
package com.joe.zatuji.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast
import com.joe.zatuji.view.LoadingDialog

/**
 * onCreate sets the layout, injects the presenter, then runs readIntent, initViews and initData in
 * that order. Window calls a subclass makes before super.onCreate come before the layout.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    private var presenter: BasePresenter<*>? = null
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    open fun readIntent(intent: Intent) {
    }

    open fun initViews() {
    }

    open fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        presenter = BasePresenter.inject(this, savedInstanceState)
        readIntent(intent)
        initViews()
        initData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.onSaveState(outState)
    }

    override fun showLoading() {
        showLoading("加载中…")
    }

    /**
     * The dialog is created once and reused, and setMessage updates its text on every later call.
     */
    fun showLoading(msg: String) {
        val dialog = loadingDialog ?: LoadingDialog(this, msg)
        loadingDialog = dialog
        dialog.setMessage(msg)
        dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    // Progress text from presenters arrives here too, so it is a short message, not a dialog.
    override fun showError(msg: String?) {
        showToast(msg)
    }

    override fun showToast(msg: String?) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        super.onDestroy()
    }
}
