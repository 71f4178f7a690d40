package com.landetia.utils.edt

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText
import com.landetia.views.OnMultiClickListener

/**
 * A tap on the EditText's right compound drawable (e.g. a search icon) goes to the listener.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.rightViewImgClick(listener: OnMultiClickListener) {
    setOnTouchListener { view, event ->
        val right = compoundDrawables[2]
        // Only a finger lift inside the drawable's width, measured from the right padding, counts.
        // Every other touch returns false, so normal editing keeps working.
        if (event.action == MotionEvent.ACTION_UP && right != null
            && event.x >= width - paddingRight - right.bounds.width()
        ) {
            listener.onClick(view)
            true
        } else {
            false
        }
    }
}
