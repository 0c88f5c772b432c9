/*
 * Adapts a Kotlin lambda to the binder's item click listener by passing position and item to it
 * unchanged.
 */
package com.joe.zatuji.module.discover

import com.privetra.cheetah.core.adapter.ItemBinder

class ItemClickAdapter(private val callback: (Int, Any) -> Unit) : ItemBinder.OnItemClickListener<Any> {
    override fun onClick(position: Int, item: Any) {
        callback.invoke(position, item)
    }

}
