package com.calnofen.doctor.ui

import com.landetia.baseui.BaseFragment

/**
 * Base of the app's tab fragments: the layout of setContentView(), then initView() and
 * initData() once the view exists; visibility changes reach onFragmentVisibleChange.
 */
abstract class BaseModelFragment : BaseFragment()
