/*
 * Binds the Empty placeholder to the empty-state layout, with nothing to fill in. When the
 * RecyclerView uses a StaggeredGridLayoutManager, its view holder marks the row full-span so the
 * placeholder stretches across both columns; grid layouts rely on the fragment's span lookup
 * instead.
 */
package com.joe.zatuji.base.staggered

import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.repo.bean.Empty
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import kotlinx.android.extensions.LayoutContainer

open class EmptyAdapter : ItemBinder<Empty, EmptyAdapter.EmptyViewHolder>() {
    override fun getLayoutId(): Int = R.layout.view_empty

    override fun newViewHolder(view: View): EmptyViewHolder = EmptyViewHolder(view)

    override fun bind(holder: EmptyViewHolder, item: Empty) {
        // the empty placeholder has nothing to bind
    }

    class EmptyViewHolder(override val containerView: View?) : ViewHolder<Empty>(containerView), LayoutContainer {
        init {
            if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            }
        }
    }
}
