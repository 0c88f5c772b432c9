/*
 * Hosts the discover screen's tag tabs. applyCurrentTag fetches the tag list, stores it in the
 * shared TagBean.tagList, and then builds a ViewPager of DiscoverFragment pages with a
 * MagicIndicator title strip bound to it. Every page selection updates the activity title from the
 * selected tag and logs an analytics event with the tag's name. The tag request is held in
 * rxManager and is cancelled when the view or the fragment is destroyed.
 */
package com.joe.zatuji.module.discover

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.TagRepository
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.cache.SettingsStore
import com.privetra.cheetah.core.async.RxJavaManager
import com.privetra.cheetah.core.res.ResGetter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class DiscoverTagFragment : BaseFragment() {
  /**
   * Per-view lookup cache, emptied in onDestroyView.
   */
  private var viewCache: HashMap<Int, View?>? = null
  private val rxManager = RxJavaManager()

  /**
   * Runs when the tag request ends, whether it succeeds or fails, so it builds the pager from
   * whatever TagBean.tagList holds; each call creates a new DiscoverAdapter.
   */
  private fun setupTabs() {
    hideLoading()
    val viewPager = findCachedView(R.id.viewPager) as ViewPager
    // childFragmentManager keeps the page fragments nested inside this fragment.
    viewPager.adapter = DiscoverAdapter(childFragmentManager)
    val commonNavigator = CommonNavigator(activity)
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
      override fun getCount() = TagBean.tagList.size

      override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val colorTransitionPagerTitleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(this@DiscoverTagFragment.context)

        colorTransitionPagerTitleView.setNormalColor(Color.GRAY)
        colorTransitionPagerTitleView.setSelectedColor(Color.BLACK)
        colorTransitionPagerTitleView.text = TagBean.tagList[index].name
        colorTransitionPagerTitleView.setOnClickListener {
          // Changing the page already fires onPageSelected, which updates the title; the extra
          // call covers a tap on the page already shown, where ViewPager dispatches no selection.
          viewPager.currentItem = index
          updateTitle()
        }

        return colorTransitionPagerTitleView
      }

      override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(this@DiscoverTagFragment.context)
        // LinePagerIndicator picks the colour by page position modulo the list size, so the line
        // cycles through these five colours across the tags.
        indicator.setColors(
                Color.parseColor("#ff4a42"),
                Color.parseColor("#fcde64"),
                Color.parseColor("#73e8f4"),
                Color.parseColor("#76b0ff"),
                Color.parseColor("#c683fe")
        )
        return indicator
      }
    }

    val magicIndicator = findCachedView(R.id.indicator) as MagicIndicator
    magicIndicator.navigator = commonNavigator
    // Forwards the pager's scroll and selection events to the indicator so the line follows
    // swipes.
    ViewPagerHelper.bind(magicIndicator, viewPager)
    // Opens on the settings default tag; if that tag is not in the fetched list, indexOf gives -1,
    // which ViewPager clamps to the first page.
    viewPager.currentItem = TagBean.tagList.indexOf(SettingsStore.defaultTag)
  }

  /**
   * Same lazy lookup as in DiscoverFragment: null before the view exists, and an id that finds
   * nothing is looked up again on each call.
   */
  override fun findCachedView(id: Int): View? {
    if (viewCache == null) viewCache = HashMap()
    var view = viewCache!![id]
    if (view == null) {
      val root = this.view ?: return null
      view = root.findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  override fun initData(bundle: Bundle?) {
  }

  /**
   * On failure the message is shown, but the tabs are still built from the previous
   * TagBean.tagList, so a failed request still leaves a working pager.
   */
  override fun applyCurrentTag() {
    showLoading()
    rxManager.addDisposable(TagRepository().getTags()
            .subscribe({ list ->
              TagBean.tagList = list
              setupTabs()
            }, { e ->
              showError(e.message)
              setupTabs()
            }))
  }

  override fun clearViewCache() {
    viewCache?.clear()
  }

  override fun getLayoutId() = R.layout.fragment_discover_tag
  override fun initView() {
    // Generic title until a page selection lets updateTitle name the tag.
    activity?.setTitle(ResGetter.string(R.string.tab_home_discover))
    (findCachedView(R.id.viewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {

      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      override fun onPageSelected(position: Int) {
        updateTitle()
        AnalyticsHelper.onEvent("discover_tag", mapOf("name" to TagBean.tagList[position].name))
      }

    })
  }

  /**
   * 切换标题
   */
  fun updateTitle() {
    // Falls back to the generic discover title when the current item is outside tagList, as with
    // an empty list where item 0 is past size 0; does nothing once the fragment is detached from
    // its activity.
    val viewPager = findCachedView(R.id.viewPager) as ViewPager
    (activity ?: return).title = if (viewPager.currentItem < TagBean.tagList.size)
      TagBean.tagList[viewPager.currentItem].name
    else ResGetter.string(R.string.tab_home_discover)
  }


  override fun onDestroy() {
    super.onDestroy()
    // Ends any tag request still held when the fragment itself is destroyed.
    rxManager.cancelAll()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The tag load fills this view, so it ends with it; a recreated view loads the tags again.
    rxManager.cancelAll()
    clearViewCache()
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
  }

  /**
   * One page per entry of TagBean.tagList, read on each call, so the count follows the shared
   * list.
   */
  class DiscoverAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
      return TagBean.tagList.size
    }

    override fun getItem(position: Int): Fragment {
      // FragmentPagerAdapter calls getItem only when the manager has no fragment yet for that
      // position, so each page's tag is set once, before its fragment is attached.
      val fragment = DiscoverFragment()
      fragment.currentTag = TagBean.tagList[position]
      return fragment
    }
  }

}
