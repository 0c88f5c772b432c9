/*
 * Binds FavoriteTag items into a list row, and the constructor flags choose which parts of the row
 * show. Each bind writes "tag(number)" into both description views and loads the cover image or a
 * default drawable. It then either shows the owner block and hides the title line, or hides the
 * owner block and shows the title. Owner data comes from the nested user_info object when it has
 * an objectId, and otherwise from the flat user_avatar and user_name fields. Tapping the owner
 * block opens OtherUserActivity for the tag's user_id, and the recommend icon passes its tag to
 * onRecommendClick.
 */
package com.joe.zatuji.module.favorite

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.joe.zatuji.R
import com.joe.zatuji.module.user.other.OtherUserActivity
import com.joe.zatuji.repo.bean.FavoriteTag
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.util.createClassJumper
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import kotlinx.android.extensions.LayoutContainer

class FavoriteTagBinder(private val showUser: Boolean = false,
                        private val showTitle: Boolean = false,
                        private val showRecommend: Boolean = false) : ItemBinder<FavoriteTag, FavoriteTagBinder.ViewHolder>() {

    override fun getLayoutId(): Int = R.layout.item_tag_rv_user
    /**
     * Defaults to a no-op object, so bind can call it without a null check until
     * setOnRecommendListener or a direct assignment replaces it.
     */
    var onRecommendClick: (FavoriteTag) -> Unit = NoOpTagCallback

    private object NoOpTagCallback : (FavoriteTag) -> Unit {
        override fun invoke(tag: FavoriteTag) {

        }
    }

    fun setOnRecommendListener(listener: (FavoriteTag) -> Unit) {
        onRecommendClick = listener
    }

    override fun newViewHolder(view: View): FavoriteTagBinder.ViewHolder =  ViewHolder(view)

    override fun bind(holder: ViewHolder, item: FavoriteTag) {
        holder.itemView.findViewById<TextView>(R.id.tvDesc)
                .setText("${item.tag}(${item.number})")
        holder.itemView.findViewById<TextView>(R.id.tvDescTitle)
                .setText("${item.tag}(${item.number})")
        // An empty or null front falls back to the bundled drawable, so loadImage gets either a
        // resource id or the stored string.
        val front = if (TextUtils.isEmpty(item.front)) {
            R.drawable.front_default
        } else {
            item.front
        }

        holder.itemView.findViewById<ImageView>(R.id.ivPicture).loadImage(front)

        if (showUser) {
            val user = item.user_info
            if (!TextUtils.isEmpty(user?.objectId)) {
                val avatar = user.avatar
                holder.itemView.findViewById<ImageView>(R.id.ivUser).loadImage(if (avatar.isEmpty()) {
                    R.drawable.front_default
                } else {
                    avatar
                })
                holder.itemView.findViewById<TextView>(R.id.tvUser).text = user.nickname

                // Any verifiedLevel above zero puts the small verified badge at the end of the
                // name. The else branch clears it because a recycled row may still carry the badge
                // from an earlier item.
                if (user.verifiedLevel > 0) {
                    holder.itemView.findViewById<TextView>(R.id.tvUser)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_small, 0)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvUser)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else {
                val userAvatar = item.user_avatar
                holder.itemView.findViewById<ImageView>(R.id.ivUser).loadImage(if (userAvatar.isEmpty()) {
                    R.drawable.front_default
                } else {
                    userAvatar
                })
                holder.itemView.findViewById<TextView>(R.id.tvUser).text = item.user_name
                // The flat fields carry no verification level, so the badge is always cleared on
                // this path.
                holder.itemView.findViewById<TextView>(R.id.tvUser)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rvUser).setVisible()
            holder.itemView.findViewById<TextView>(R.id.tvDescTitle).setGone()
            // A new listener is set on each bind, so a tap uses this row's current item rather
            // than one from an earlier binding of the same recycled view.
            holder.itemView.findViewById<RelativeLayout>(R.id.rvUser).setOnClickListener(UserClickListener(item))
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rvUser).setGone()
            holder.itemView.findViewById<TextView>(R.id.tvDescTitle).setVisible()
        }

        // The recommend icon shows, and passes its tag on, only when showRecommend is set.
        val recommend = holder.itemView.findViewById<ImageView>(R.id.tvRecommend)
        if (showRecommend) {
            recommend.setVisible()
            recommend.setOnClickListener { onRecommendClick(item) }
        } else {
            recommend.setGone()
        }

    }
    private class UserClickListener(private val tag: FavoriteTag) : View.OnClickListener {

        override fun onClick(v: View?) {
            // If no top activity is found, the safe calls end the chain and nothing opens.
            val activity = PackageUtils.getTopActivity()
            activity?.createClassJumper(OtherUserActivity::class.java)
                    ?.putExtra("id", tag.user_id)
                    ?.start()
        }
    }

    class ViewHolder(override val containerView: View) : com.privetra.cheetah.core.adapter.ViewHolder<FavoriteTag>(containerView), LayoutContainer
}
