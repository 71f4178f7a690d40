package com.calnofen.doctor.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.landetia.utils.ActivityManagerUtil

/**
 * Base of the app's screens: sets the layout given by setContentView(), then runs initView() and
 * initData(). Clicks on views given this activity as listener reach onMultiClick, at most one a
 * second.
 */
abstract class BaseModelActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Time of the last click that reached onMultiClick, shared by all views of this activity.
     */
    private var lastClickTime = 0L

    abstract fun setContentView(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so the list holds only live screens.
        ActivityManagerUtil.getInstance().addActivity(this)
        setContentView(setContentView())
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    open fun onMultiClick(v: View) {}

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // A click less than 1000 ms after the last accepted one is dropped.
        if (currentTime - lastClickTime >= 1000) {
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }

    fun hideSoftInput() {
        // With nothing focused there is no window token to hide the keyboard from.
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Started for result with request code 200, as in BaseLayFragment.
     */
    fun startActivity(cls: Class<*>) {
        startActivityForResult(Intent(this, cls), 200)
    }

    /**
     * Same request code 200 as the one-argument form.
     */
    fun startActivity(cls: Class<*>, bundle: Bundle) {
        startActivityForResult(Intent(this, cls).putExtras(bundle), 200)
    }

    override fun onDestroy() {
        ActivityManagerUtil.getInstance().removeActivity(this)
        super.onDestroy()
    }
}
