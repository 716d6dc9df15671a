// Stand-in for card-stack-view's CardStackLayoutManager: lays cards out as a stack whose top card can be swiped away.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CardStackLayoutManager(
    context: Context,
    private val listener: CardStackListener
) : RecyclerView.LayoutManager() {

    /** Adapter position of the card on top; it moves on by one with each swipe. */
    var topPosition = 0
        private set

    private var swipeableMethod = SwipeableMethod.Manual
    private var maxDegree = 20f
    private var directions: List<Direction> = Direction.HORIZONTAL
    private var canScrollHorizontal = true
    private var canScrollVertical = true
    private var overlayInterpolator: Interpolator = LinearInterpolator()

    private var dragX = 0f
    private var dragY = 0f
    private var appearedPosition = -1

    fun setSwipeableMethod(method: SwipeableMethod) { swipeableMethod = method }
    fun setMaxDegree(degree: Float) { maxDegree = degree }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setCanScrollHorizontal(can: Boolean) { canScrollHorizontal = can }
    fun setCanScrollVertical(can: Boolean) { canScrollVertical = can }
    fun setOverlayInterpolator(interpolator: Interpolator) { overlayInterpolator = interpolator }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    // A new data set is a new stack.
    override fun onItemsChanged(recyclerView: RecyclerView) = restartStack()

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        removeAllViews()
        restartStack()
    }

    private fun restartStack() {
        topPosition = 0
        appearedPosition = -1
        dragX = 0f
        dragY = 0f
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val last = minOf(topPosition + VISIBLE_CARDS, state.itemCount) - 1
        // The deepest card goes first, so that the top card is drawn over the others.
        for (position in last downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val h = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            val left = paddingLeft + (width - paddingLeft - paddingRight - w) / 2
            val top = paddingTop + (height - paddingTop - paddingBottom - h) / 2
            layoutDecoratedWithMargins(view, left, top, left + w, top + h)
            val depth = position - topPosition
            view.scaleX = 1f - depth * 0.04f
            view.scaleY = 1f - depth * 0.04f
            view.translationY = depth * 8 * view.resources.displayMetrics.density
            view.translationX = 0f
            view.rotation = 0f
            if (depth == 0) place(view)
        }
        if (topPosition < state.itemCount && appearedPosition != topPosition) {
            appearedPosition = topPosition
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition)
        }
    }

    internal fun canDrag() = swipeableMethod == SwipeableMethod.Manual && topPosition < itemCount

    /** Moves the top card along with the finger. */
    internal fun drag(dx: Float, dy: Float) {
        if (canScrollHorizontal) dragX += dx
        if (canScrollVertical) dragY += dy
        findViewByPosition(topPosition)?.let { place(it) }
        listener.onCardDragging(direction(), overlayInterpolator.getInterpolation(ratio()))
    }

    /** The finger has left: past the threshold in an allowed direction the card goes, else it comes back. */
    internal fun release() {
        val view = findViewByPosition(topPosition)
        val direction = direction()
        val swiped = ratio() >= 1f && direction in directions
        dragX = 0f
        dragY = 0f
        if (swiped) {
            listener.onCardDisappeared(view, topPosition)
            // Past the threshold, the stub drops the card at once and lays the stack out again.
            // The library instead animates the swiped card off the screen before it reports
            // onCardSwiped.
            topPosition++
            requestLayout()
            listener.onCardSwiped(direction)
        } else {
            view?.animate()?.translationX(0f)?.translationY(0f)?.rotation(0f)?.setDuration(200)?.start()
            listener.onCardCanceled()
        }
    }

    private fun place(view: View) {
        view.translationX = dragX
        view.translationY = dragY
        view.rotation = if (width == 0) 0f else maxDegree * (dragX / width).coerceIn(-1f, 1f)
    }

    private fun direction() =
        if (abs(dragX) >= abs(dragY)) { if (dragX < 0) Direction.Left else Direction.Right }
        else { if (dragY < 0) Direction.Top else Direction.Bottom }

    /** How far the drag has gone towards the swipe threshold, 0 to 1. */
    private fun ratio(): Float {
        val horizontal = abs(dragX) >= abs(dragY)
        val distance = if (horizontal) abs(dragX) else abs(dragY)
        val size = if (horizontal) width else height
        return if (size == 0) 0f else (distance / (size * SWIPE_THRESHOLD)).coerceAtMost(1f)
    }

    private companion object {
        const val VISIBLE_CARDS = 3
        const val SWIPE_THRESHOLD = 0.3f
    }
}
