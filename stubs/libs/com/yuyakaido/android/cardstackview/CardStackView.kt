// Stand-in for card-stack-view's CardStackView: the RecyclerView that hands drags on to its CardStackLayoutManager.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    /**
     * If the layout manager is not a CardStackLayoutManager, the stub falls back to ordinary
     * RecyclerView touch handling. The library's CardStackView refuses any other layout manager
     * and throws IllegalArgumentException.
     */
    private val stackManager get() = layoutManager as? CardStackLayoutManager

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(e)
            MotionEvent.ACTION_MOVE -> move(e)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val manager = stackManager ?: return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(e)
            MotionEvent.ACTION_MOVE -> move(e)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) manager.release()
                dragging = false
            }
        }
        return true
    }

    private fun down(e: MotionEvent) {
        downX = e.x
        downY = e.y
        dragging = false
    }

    private fun move(e: MotionEvent) {
        val manager = stackManager ?: return
        if (!dragging) {
            if (!manager.canDrag() || (abs(e.x - downX) <= touchSlop && abs(e.y - downY) <= touchSlop)) return
            dragging = true
            // The card follows from where the finger went down.
            lastX = downX
            lastY = downY
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        manager.drag(e.x - lastX, e.y - lastY)
        lastX = e.x
        lastY = e.y
    }
}
