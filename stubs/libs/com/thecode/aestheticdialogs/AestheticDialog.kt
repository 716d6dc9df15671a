// Stand-in for AestheticDialogs' AestheticDialog: a dialog showing a title and a message; a tap on it calls its listener.
package com.thecode.aestheticdialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Builds and shows a plain Android Dialog from the builder's settings. show() builds the views in
 * content(), wraps them in a padded FrameLayout and keeps the dialog so that dismiss() can close
 * it. A tap on that frame, or on the OK button that only the FLAT style adds, calls the listener
 * when one is set and dismisses the dialog when none is. Of the animations, only SHRINK has any
 * effect.
 */
class AestheticDialog private constructor() {

    class Builder(
        private val activity: Activity,
        private val dialogStyle: DialogStyle,
        private val dialogType: DialogType
    ) {
        private var title = ""
        private var message = ""
        private var cancelable = true
        private var darkMode = false
        private var gravity = Gravity.CENTER
        private var animation: DialogAnimation? = null
        private var listener: OnDialogClickListener? = null
        private var dialog: Dialog? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setMessage(message: String) = apply { this.message = message }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setDarkMode(darkMode: Boolean) = apply { this.darkMode = darkMode }
        fun setGravity(gravity: Int) = apply { this.gravity = gravity }
        fun setAnimation(animation: DialogAnimation) = apply { this.animation = animation }
        fun setOnClickListener(listener: OnDialogClickListener) = apply { this.listener = listener }

        fun show(): Builder {
            val content = content()
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(FrameLayout(activity).apply {
                val margin = dp(16)
                setPadding(margin, margin, margin, margin)
                addView(content)
                setOnClickListener { tap() }
            })
            dialog.setCancelable(cancelable)
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(gravity)
            }
            this.dialog = dialog
            dialog.show()
            if (animation == DialogAnimation.SHRINK) {
                content.scaleX = 1.2f
                content.scaleY = 1.2f
                content.animate().scaleX(1f).scaleY(1f).setDuration(250).start()
            }
            return this
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        private fun tap() {
            listener?.onClick(this) ?: dismiss()
        }

        private fun content(): View {
            val filled = dialogStyle == DialogStyle.CONNECTIFY
            val fill = if (filled) dialogType.color else if (darkMode) 0xFF2B2B2B.toInt() else Color.WHITE
            val textColor = if (filled || darkMode) Color.WHITE else Color.BLACK
            val texts = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(16), dp(12), dp(16), dp(12))
                addView(TextView(activity).apply {
                    text = title
                    setTypeface(typeface, Typeface.BOLD)
                    textSize = 17f
                    setTextColor(if (filled) textColor else dialogType.color)
                })
                addView(TextView(activity).apply {
                    text = message
                    textSize = 15f
                    setTextColor(textColor)
                })
                if (dialogStyle == DialogStyle.FLAT) {
                    addView(Button(activity).apply {
                        setText(android.R.string.ok)
                        setTextColor(Color.WHITE)
                        background = GradientDrawable().apply { cornerRadius = dp(4).toFloat(); setColor(dialogType.color) }
                        setOnClickListener { tap() }
                    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.END
                        topMargin = dp(8)
                    })
                }
            }
            return LinearLayout(activity).apply {
                background = GradientDrawable().apply { cornerRadius = dp(8).toFloat(); setColor(fill) }
                clipToOutline = true
                if (dialogStyle == DialogStyle.TOASTER) {
                    addView(View(activity).apply { setBackgroundColor(dialogType.color) },
                        LinearLayout.LayoutParams(dp(6), ViewGroup.LayoutParams.MATCH_PARENT))
                }
                addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }

        private fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()
    }
}
