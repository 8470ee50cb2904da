/*
 * A ViewPager whose swiping can be switched off at runtime. setPagingEnabled sets a flag that both
 * touch overrides read; while it is false they return false, so drags neither change pages nor are
 * intercepted from child views.
 */
package com.ixsatra.ixsatra.ui.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Starts true, so the pager acts as a normal ViewPager until disabled.
     */
    private var pagerEnabled: Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagerEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagerEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        pagerEnabled = enabled
    }

}
