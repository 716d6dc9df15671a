// Stand-in for loading-button-android's CircularProgressButton: a button that can show itself busy.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var savedColors: ColorStateList? = null
    private val arc = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    /** Shows the button busy: its text gives way to a spinning arc and it takes no taps. */
    fun startAnimation() {
        if (savedColors == null) {
            savedColors = textColors
            paint.color = currentTextColor
            setTextColor(Color.TRANSPARENT)
        }
        isEnabled = false
        invalidate()
    }

    /** Gives back the text and state the button had before startAnimation(). */
    fun revertAnimation() {
        savedColors?.let { setTextColor(it) }
        savedColors = null
        isEnabled = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (savedColors == null) return
        val r = minOf(width, height) / 4f
        arc.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        canvas.drawArc(arc, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270f, false, paint)
        postInvalidateOnAnimation()
    }
}
