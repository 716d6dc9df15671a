// Stand-in for expandablebottombar's MenuItem: one item of an ExpandableBottomBar.
package github.com.st235.lib_expandablebottombar

import android.widget.TextView

class MenuItem internal constructor(
    val id: Int,
    val title: CharSequence,
    internal val label: TextView,
    private val notification: Notification
) {
    fun notification(): Notification = notification
}
