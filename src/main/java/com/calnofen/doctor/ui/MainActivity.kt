/*
 * Switches among four tab fragments inside one container, creating each fragment on its first
 * selection and afterwards only hiding and showing it. tabs, tabIds and fragments share one index,
 * so a checked radio id maps to its factory and to its cached instance. current holds the index
 * that is shown, and it is -1 before the first tab appears.
 */
package com.calnofen.doctor.ui

import androidx.fragment.app.Fragment
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.mainfragment.FindFragment
import com.calnofen.doctor.ui.mainfragment.HomeFragment
import com.calnofen.doctor.ui.mainfragment.MineFragment
import com.calnofen.doctor.ui.mainfragment.TeamFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * @des 首页：底部四个标签，切换时隐藏/显示各自的Fragment（Fragment据此收到onFragmentVisibleChange）
 */
class MainActivity : BaseModelActivity() {

    /**
     * The fragment of each tab of main_tab_group, in order.
     */
    private val tabs: List<() -> Fragment> = listOf({ HomeFragment() }, { FindFragment() }, { TeamFragment() }, { MineFragment() })
    private val tabIds = listOf(R.id.main_tab_home, R.id.main_tab_find, R.id.main_tab_team, R.id.main_tab_mine)
    private val fragments = arrayOfNulls<Fragment>(4)
    private var current = -1

    override fun setContentView(): Int = R.layout.activity_main

    override fun initView() {
        super.initView()
        // indexOf turns the checked id into the tab position; for example, main_tab_team gives 2.
        main_tab_group.setOnCheckedChangeListener { _, checkedId -> showTab(tabIds.indexOf(checkedId)) }
        showTab(0)
    }

    private fun showTab(index: Int) {
        // Selecting the tab that is already shown does nothing.
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // On the first call current is -1, so getOrNull returns null and nothing is hidden.
        fragments.getOrNull(current)?.let { transaction.hide(it) }
        val fragment = fragments[index]
        if (fragment != null) {
            transaction.show(fragment)
        } else {
            tabs[index]().let {
                fragments[index] = it
                // added hidden and then shown, so that it too hears that it became visible
                transaction.add(R.id.main_container, it).hide(it)
            }
        }
        transaction.commitNow()
        // commitNow runs synchronously, so a newly added fragment is attached before this second
        // transaction shows it. A cached fragment was already shown above and is skipped here.
        fragments[index]?.let { if (it.isHidden) supportFragmentManager.beginTransaction().show(it).commitNow() }
        current = index
    }
}
