/*
 * onSizeChanged builds a cover bitmap the size of the view, with a Canvas over it and a grid of
 * cells, and then calls repaint to fill the cover. onDraw draws that cover on top of the image.
 * Until a size has produced a cover, touches are ignored. onTouchEvent feeds each stroke segment
 * to scratch. scratch erases the cover through coverCanvas and asks markAround which cells the
 * segment reached. A resize builds a new cover and grid, so any scratching done so far is lost.
 */
package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max

/**
 * An image under a cover that the finger scratches away. The cover is a bitmap drawn over the
 * image; a touch stroke clears it, and the revealed share of the view is measured on a grid of
 * cells, each cleared once the stroke has passed over its centre.
 */
class ScratchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface IRevealListener {
        fun onRevealed(tv: ScratchImageView?)
        fun onRevealPercentChangedListener(siv: ScratchImageView?, percent: Float)
    }

    /**
     * This is 40 dp in pixels; at density 2 it comes to 80 px.
     */
    private val strokeWidth = STROKE_DP * resources.displayMetrics.density
    /**
     * A cell is half the stroke width, 40 px at density 2. A 1080 by 600 view then gets ceil(27)
     * columns and ceil(15) rows, 405 cells in all.
     */
    private val cellSize = strokeWidth / 2

    private val eraser = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = this@ScratchImageView.strokeWidth
        // CLEAR turns erased cover pixels transparent, so the image underneath shows through.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f

    private var cover: Bitmap? = null
    private var coverCanvas: Canvas? = null

    private var columns = 0
    private var rows = 0
    /**
     * The cells are stored row by row: a cell's index is row * columns + column.
     */
    private var cleared = BooleanArray(0)
    private var clearedCount = 0
    private var revealed = false

    private var revealListener: IRevealListener? = null

    fun setRevealListener(listener: IRevealListener) {
        revealListener = listener
    }

    /**
     * Lays the whole cover over the image again.
     */
    fun repaint() {
        // Fills the whole cover with the opaque grey again; it does nothing until onSizeChanged
        // has made a cover.
        cover?.eraseColor(COVER_COLOR)
        cleared.fill(false)
        clearedCount = 0
        revealed = false
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmap.createBitmap rejects a zero width or height, so a zero size keeps the previous
        // cover.
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        cover = bitmap
        coverCanvas = Canvas(bitmap)
        columns = ceil(w / cellSize).toInt()
        rows = ceil(h / cellSize).toInt()
        cleared = BooleanArray(columns * rows)
        repaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        cover?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before the first size there is no cover; returning false lets the touch go elsewhere.
        if (cover == null) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Scratching sideways must not page the tabs that host this view.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.reset()
                path.moveTo(x, y)
                lastX = x
                lastY = y
                scratch(x, y, x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(x, y)
                scratch(lastX, lastY, x, y)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                path.reset()
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow come here.
        return true
    }

    /**
     * Clears the cover along the stroke so far, marks the cells the segment passed over and tells
     * the listener when the revealed share grows.
     */
    private fun scratch(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val canvas = coverCanvas ?: return
        // ACTION_DOWN passes the same point twice. A path holding only a moveTo draws nothing, so
        // a filled circle is drawn instead.
        if (fromX == toX && fromY == toY) {
            // A single tap clears a dot.
            eraser.style = Paint.Style.FILL
            canvas.drawCircle(toX, toY, strokeWidth / 2, eraser)
            eraser.style = Paint.Style.STROKE
        } else {
            // The whole stroke since ACTION_DOWN is drawn again on each move. Clearing pixels that
            // are already clear changes nothing.
            canvas.drawPath(path, eraser)
        }
        invalidate()

        val before = clearedCount
        val length = hypot(toX - fromX, toY - fromY)
        // Samples are spaced at most half a cell apart. A 100 px move with 40 px cells gives
        // ceil(100 / 20) = 5 steps, so 6 points at t = 0, 0.2 and so on up to 1.
        val steps = max(1, ceil(length / (cellSize / 2)).toInt())
        for (i in 0..steps) {
            val t = i.toFloat() / steps
            markAround(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t)
        }
        // If no new cells were cleared, the listener gets no call; it hears only when the share
        // grows.
        if (clearedCount == before) return

        // The share runs from 0 to 1, not 0 to 100. For example, 203 of 405 cells gives about 0.5.
        val percent = clearedCount.toFloat() / cleared.size
        revealListener?.onRevealPercentChangedListener(this, percent)
        // onRevealed fires once, and only when every cell is cleared. The revealed flag stops it
        // from firing again until repaint resets it.
        if (clearedCount == cleared.size && !revealed) {
            revealed = true
            revealListener?.onRevealed(this)
        }
    }

    private fun markAround(x: Float, y: Float) {
        val radius = strokeWidth / 2
        // The cells to test are those within one radius of the point, clamped to the grid. For x =
        // 100 with a 40 px radius and 40 px cells, that is columns 1 through 3.
        val firstColumn = max(0, ((x - radius) / cellSize).toInt())
        val lastColumn = minOf(columns - 1, ((x + radius) / cellSize).toInt())
        val firstRow = max(0, ((y - radius) / cellSize).toInt())
        val lastRow = minOf(rows - 1, ((y + radius) / cellSize).toInt())
        for (row in firstRow..lastRow) {
            for (column in firstColumn..lastColumn) {
                val index = row * columns + column
                if (cleared[index]) continue
                val centreX = (column + 0.5f) * cellSize
                val centreY = (row + 0.5f) * cellSize
                // A cell counts only when its centre lies within the stroke's radius. The cleared
                // check above keeps each cell from being counted twice.
                if (hypot(centreX - x, centreY - y) <= radius) {
                    cleared[index] = true
                    clearedCount++
                }
            }
        }
    }

    companion object {
        private const val STROKE_DP = 40
        private val COVER_COLOR = Color.rgb(176, 176, 184)
    }
}
