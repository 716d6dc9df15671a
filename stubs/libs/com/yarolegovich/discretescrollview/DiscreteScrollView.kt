// Stand-in for discrete-scrollview's DiscreteScrollView: a horizontal list that settles with an item in its centre.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    init {
        // The stub lays items out with a plain horizontal LinearLayoutManager and a
        // LinearSnapHelper, while the library's DiscreteScrollView uses its own layout manager to
        // place and snap items.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        LinearSnapHelper().attachToRecyclerView(this)
        // Room before the first item and after the last, so that they too can stand in the centre.
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0 && position != state.itemCount - 1) return
                val params = view.layoutParams
                view.measure(
                    LayoutManager.getChildMeasureSpec(parent.width, MeasureSpec.EXACTLY, 0, params.width, true),
                    LayoutManager.getChildMeasureSpec(parent.height, MeasureSpec.EXACTLY, 0, params.height, false)
                )
                val side = maxOf(0, (parent.width - view.measuredWidth) / 2)
                if (position == 0) outRect.left = side
                if (position == state.itemCount - 1) outRect.right = side
            }
        })
    }

    fun setOverScrollEnabled(enabled: Boolean) {
        overScrollMode = if (enabled) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    /** Scrolls until the item at [position] stands in the centre. */
    override fun smoothScrollToPosition(position: Int) {
        val manager = layoutManager ?: return
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        manager.startSmoothScroll(scroller)
    }
}
