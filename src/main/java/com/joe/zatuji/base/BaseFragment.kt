/*
 * Base fragment that inflates a layout, injects an optional presenter and sends loading and
 * message output to a reused dialog and to toasts. The presenter is injected in onCreate, so its
 * create hook runs before onCreateView has produced any view, unlike in BaseActivity. The
 * presenter gets the saved state on save, and the dialog is dismissed on destroy. Output calls
 * made while the fragment has no context are dropped.
 */
package com.joe.zatuji.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.joe.zatuji.view.LoadingDialog

/**
 * onCreate hands the arguments to initData before the presenter is injected; once the view
 * exists, applyCurrentTag runs and then initView.
 */
abstract class BaseFragment : Fragment(), BaseView {

    private var presenter: BasePresenter<*>? = null
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    open fun initData(savedInstanceState: Bundle?) {
    }

    open fun applyCurrentTag() {
    }

    open fun initView() {
    }

    /**
     * Null until onCreateView has returned a view, and null again after that view is destroyed.
     */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData(arguments)
        presenter = BasePresenter.inject(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyCurrentTag()
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.onSaveState(outState)
    }

    override fun showLoading() {
        // Without an attached context no dialog can be built, so the call is ignored.
        val context = context ?: return
        // Unlike BaseActivity, the text is the fixed default and is set only when the dialog is
        // first made.
        val dialog = loadingDialog ?: LoadingDialog(context, "加载中…")
        loadingDialog = dialog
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
        val context = context ?: return
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        super.onDestroy()
    }
}
