/*
 * Adds a LoadMoreHelper, which reports to the given listener, to ItemAdapter: setItems forwards
 * the stored items to the helper, and refresh removes its footer.
 */
package com.joe.zatuji.base.staggered

import android.support.v7.widget.RecyclerView
import com.privetra.cheetah.core.adapter.ItemAdapter

class LoadMoreAdapter(listener: LoadMoreHelper.OnLoadMoreListener) : ItemAdapter() {
    private val helper = LoadMoreHelper(this, listener)

    fun refresh() {
        helper.removeFooter()
    }

    fun attachTo(rv: RecyclerView) {
        rv.adapter = this
        helper.attachTo(rv)
    }

    override fun setItems(items: List<*>) {
        super.setItems(items)
        helper.setItems(getItems())
    }
}
