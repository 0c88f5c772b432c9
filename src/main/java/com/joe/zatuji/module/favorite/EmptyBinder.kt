/*
 * Fills the empty-list placeholder with a no-content hint when a user session exists and a
 * not-logged-in hint otherwise, reading both texts from string resources through ResGetter.
 */
package com.joe.zatuji.module.favorite

import android.widget.TextView
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.EmptyAdapter
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.bean.Empty
import com.privetra.cheetah.core.res.ResGetter

class EmptyBinder : EmptyAdapter() {

    override fun bind(holder: EmptyAdapter.EmptyViewHolder, item: Empty) {
        holder.itemView.findViewById<TextView>(R.id.tvEmpty).setText(
                if (UserKeeper.hasSession()) {
                    ResGetter.string(R.string.hint_no_content)
                } else {
                    ResGetter.string(R.string.hint_not_login)
                }
        )
    }
}
