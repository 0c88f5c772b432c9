/*
 * Shows picture search results as a staggered list and runs the search box above it. Typing shows
 * or hides the clear button. The keyboard's search action checks the key word, hides the keyboard,
 * starts the spinner and passes the query to SearchPresenter, which fills the list that
 * BasePicListFragment sets up.
 */
package com.joe.zatuji.module.search

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.PicAdapter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.repo.bean.Picture
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.getInputMethodManager
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.mvp.inject.InjectPresenter
import kotlinx.android.synthetic.main.fragment_searching.*

class SearchFragment : BasePicListFragment<Picture>() {
    // The same instance is handed back by createPresenter, so search() and the base list's loading
    // share one query.
    @InjectPresenter
    private val presenter = SearchPresenter(this)

    override fun getLayoutId() = R.layout.fragment_searching

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        super.initView()

        activity?.title = ""
        svSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is visible only while the box holds text, so tapping btnClear
                // hides it again.
                if (s == null || s.isEmpty()) {
                    btnClear.setGone()
                } else {
                    btnClear.setVisible()
                }
            }

        })

        svSearch.setOnClickListener {
            svSearch.isCursorVisible = true
        }

        svSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = svSearch.text.toString()
                // An empty key word only shows a toast and makes no request.
                if (TextUtils.isEmpty(key)) showToast(ResGetter.string(R.string.key_word_null))
                else {
                    activity?.let {
                        it.getInputMethodManager()?.hideSoftInputFromWindow(activity!!.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    // The spinner is switched on here because presenter.search starts the refresh
                    // load.
                    swRefresh.isRefreshing = true
                    // The cursor is hidden half a second after the search is sent; tapping the box
                    // shows it again.
                    svSearch.postDelayed({ svSearch.isCursorVisible = false }, 500)
                    presenter.search(key)
                }
            }
            // The handler returns false for every actionId, the search action included, so the
            // action is never reported as consumed.
            false
        })

        btnClear.setOnClickListener { svSearch.setText("") }

        // Only an AppCompatActivity can take the toolbar as its action bar. The up arrow this
        // enables is handled in the host's onOptionsItemSelected.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun createItemDelegate(): ItemBinder<Picture, *> {
        return PicAdapter()
    }

    override fun getItemClass(): Class<Picture> = Picture::class.java

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        return presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            activity?.title = ""
        }
    }
}
