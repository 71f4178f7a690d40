/*
 * Shows the orders screen: a pager of OrderFragment pages, one per title in the mine_section_str
 * array, with a tab strip bound to it, opened at the page the intent asks for.
 */
package com.calnofen.doctor.ui.mine

import com.calnofen.doctor.R
import com.calnofen.doctor.ui.BaseModelActivity
import com.landetia.views.StatusBarUtil
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlinx.android.synthetic.main.activity_order.*

/**
 * @des 我的订单：五个 OrderFragment 标签页（全部、进行中、待接单、已完成、已关闭），打开 "key position" 那一页
 */
class OrderActivity : BaseModelActivity() {

    override fun setContentView(): Int = R.layout.activity_order

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, order_fake_status_bar)
        val pages = FragmentPagerItems(this)
        resources.getStringArray(R.array.mine_section_str).forEach {
            pages.add(FragmentPagerItem.of(it, OrderFragment::class.java))
        }
        // Keeps every page alive, so switching tabs never recreates a fragment.
        order_view_pager.offscreenPageLimit = pages.size
        order_view_pager.adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        order_tab_layout.setViewPager(order_view_pager)
        // Set after the adapter and tabs exist; with no extra the first page (0) shows.
        order_view_pager.currentItem = intent.getIntExtra("key position", 0)
    }
}
