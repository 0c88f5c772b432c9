/*
 * Shows a pull-to-refresh list of Notification items fetched from NotificationRepository.
 * initViews turns the spinner on and starts the first load, then wires up the adapter and the
 * refresh listener. Each load replaces the whole list. It turns the spinner off on both success
 * and failure, and a failure shows its message as a toast. All subscriptions collect in rxManager
 * and are cancelled in onDestroy. The nested ItemBinder fills each row from item_notification.
 */
package com.joe.zatuji.module.notification

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.repo.NotificationRepository
import com.joe.zatuji.repo.bean.Notification
import com.privetra.cheetah.core.adapter.ItemAdapter
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import com.privetra.cheetah.core.async.RxJavaManager
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_notification_actvitiy.*
import kotlinx.android.synthetic.main.item_notification.*

class NotificationActivity : BaseActivity() {

    // This holds every load subscription, so cancelAll can stop pending results from touching
    // views after the activity is destroyed.
    private val rxManager = RxJavaManager()
    private val repository = NotificationRepository()
    private val adapter: ItemAdapter = ItemAdapter()

    override fun getLayoutId(): Int = R.layout.activity_notification_actvitiy

    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "通知列表"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // 设置刷新
        swRefresh.isRefreshing = true
        // 请求通知
        loadNotifications()
        // 初始化列表
        adapter.register(Notification::class.java, NotificationAdapter())
        rvNotify.layoutManager = LinearLayoutManager(this)
        rvNotify.adapter = adapter
        // 设置刷新
        swRefresh.setOnRefreshListener {
            // Each pull starts a new full load, and its subscription is added beside any earlier
            // ones.
            loadNotifications()
        }
    }

    private fun showNotifications(list: List<Notification>) {
        // The clear acts on the list the adapter held before. The adapter then points at the new
        // list itself, which is not copied.
        adapter.items.clear()
        adapter.items = list
        adapter.notifyDataSetChanged()
    }

    fun loadNotifications() {
        rxManager.addDisposable(
            repository.getNotifications()
                .subscribe({
                    showNotifications(it)
                    swRefresh.isRefreshing = false
                }, {
                    // The spinner is also reset on failure, so a failed refresh leaves it off.
                    swRefresh.isRefreshing = false
                    showToast(it.message)
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        rxManager.cancelAll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        // Other menu items are reported as not handled here.
        return false
    }

    /**
     * 通知适配器
     */
    private class NotificationAdapter : ItemBinder<Notification, NotificationAdapter.NotificationViewHolder>() {

        override fun getLayoutId(): Int = R.layout.item_notification

        override fun newViewHolder(itemView: View): NotificationViewHolder = NotificationViewHolder(itemView)

        override fun bind(holder: NotificationViewHolder, item: Notification) {
            holder.tvTitle.text = item.title
            // Leading spaces make the content look like an indented paragraph.
            holder.tvContent.text = "       " + item.content
            holder.tvTime.text = item.time
        }

        class NotificationViewHolder(itemView: View) : ViewHolder<Notification>(itemView), LayoutContainer {
            /**
             * Returning itemView lets the synthetic tvTitle, tvContent and tvTime lookups resolve
             * within this row.
             */
            override val containerView: View get() = itemView
        }
    }
}
