/*
 * Wraps a lambda as the binder's item long-click listener and returns the lambda's Boolean result
 * as it is.
 */
package com.joe.zatuji.module.discover

import com.privetra.cheetah.core.adapter.ItemBinder

class ItemLongClickAdapter(private val callback: (Int, Any) -> Boolean) : ItemBinder.OnItemLongClickListener<Any> {
    override fun onLongClick(position: Int, item: Any): Boolean {
        return callback(position, item)
    }
}
