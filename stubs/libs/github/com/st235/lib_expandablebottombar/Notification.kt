// Stand-in for expandablebottombar's Notification: the badge on an item of an ExpandableBottomBar.
package github.com.st235.lib_expandablebottombar

import android.view.View
import android.widget.TextView

class Notification internal constructor(private val badge: TextView, density: Float) {
    private val dot = (8 * density).toInt()
    private val pad = (4 * density).toInt()

    /** Shows a plain dot. */
    fun show() = show("")

    /** Shows [text] in the badge. */
    fun show(text: String) {
        badge.text = text
        badge.minWidth = if (text.isEmpty()) dot else 2 * dot
        badge.minHeight = if (text.isEmpty()) dot else 2 * dot
        badge.setPadding(if (text.isEmpty()) 0 else pad, 0, if (text.isEmpty()) 0 else pad, 0)
        badge.visibility = View.VISIBLE
    }

    fun clear() {
        badge.visibility = View.GONE
    }
}
