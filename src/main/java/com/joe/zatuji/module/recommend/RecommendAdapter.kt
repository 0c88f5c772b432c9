/*
 * Renders one Recommend as a picture card: it sizes and loads the picture, sets the description,
 * optionally fills an author row and shows a ban notice. ItemBinder gets the layout from
 * getLayoutId and holders from newViewHolder, then calls bind for each item. The constructor flag
 * showUser decides whether the author row appears at all.
 */
package com.joe.zatuji.module.recommend

import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.module.user.other.OtherUserActivity
import com.joe.zatuji.repo.bean.Recommend
import com.joe.zatuji.helper.calculateSize
import com.joe.zatuji.helper.loadPic
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import com.privetra.cheetah.core.util.createClassJumper
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pic_recommend.*

class RecommendAdapter(
    private val showUser: Boolean = true
) : ItemBinder<Recommend, RecommendAdapter.RecommendViewHolder>() {

    class RecommendViewHolder(override val containerView: View) : ViewHolder<Recommend>(containerView), LayoutContainer

    override fun getLayoutId(): Int {
        return R.layout.item_pic_recommend
    }

    override fun newViewHolder(view: View): RecommendViewHolder {
        return RecommendViewHolder(view)
    }

    override fun bind(holder: RecommendViewHolder, item: Recommend) {
        // calculateSize gives a two-element array, with width at index 0 and height at index 1,
        // which is passed on to loadPic.
        val size = calculateSize(holder.ivPic,
            item.width,
            item.height)
        holder.ivPic.loadPic(item.img,
            width = size[0],
            height = size[1])
        holder.tvDesc.text = item.imgDesc
        if (showUser) {
            // Author data comes from userInfo when it has an objectId. Otherwise it comes from the
            // flat userAvatar and userNick fields, and no badge is shown.
            if (item.userInfo?.objectId != null) {
                val user = item.userInfo
                val avatar = user.avatar
                // An empty avatar falls back to the default drawable.
                if (avatar.isEmpty()) {
                    holder.ivUser.loadImage(R.drawable.front_default)
                } else {
                    holder.ivUser.loadImage(avatar)
                }
                holder.tvUser.text = user.nickname
                holder.rvUser.setVisible()
                // The click opens OtherUserActivity with item.userId as "id". If there is no top
                // activity, the safe calls do nothing.
                holder.rvUser.setOnClickListener {
                    PackageUtils.getTopActivity()
                        ?.createClassJumper(OtherUserActivity::class.java)
                        ?.putExtra("id", item.userId)
                        ?.start()
                }
                // A verifiedLevel above zero puts the badge at the end of the name. Both branches
                // set the drawables because holders are reused, so a stale badge could carry over.
                if (user.verifiedLevel > 0) {
                    holder.tvUser
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_small, 0)
                } else {
                    holder.tvUser
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else {
                val avatar = item.userAvatar
                if (avatar.isEmpty()) {
                    holder.ivUser.loadImage(R.drawable.front_default)
                } else {
                    holder.ivUser.loadImage(avatar)
                }
                holder.tvUser.text = item.userNick
                holder.rvUser.setVisible()
                holder.rvUser.setOnClickListener {
                    PackageUtils.getTopActivity()
                        ?.createClassJumper(OtherUserActivity::class.java)
                        ?.putExtra("id", item.userId)
                        ?.start()
                }
                holder.tvUser
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            holder.rvUser.setGone()
        }
        // A show value of false marks the item as banned. tvBan is hidden otherwise, so a recycled
        // holder does not keep an old notice.
        if (!item.show) {
            holder.tvBan.text = "封禁:" + item.banReason
            holder.tvBan.setVisible()
        } else {
            holder.tvBan.setGone()
        }
    }
}
