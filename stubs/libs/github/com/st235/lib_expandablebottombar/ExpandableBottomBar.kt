// Stand-in for expandablebottombar's ExpandableBottomBar: a bottom bar of menu items whose selected item shows its title.
package github.com.st235.lib_expandablebottombar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.pelvotia.AnimeRoulette.R

class ExpandableBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val menu = Menu()
    private var selected: MenuItem? = null
    private var onItemSelected: ((View, MenuItem, Boolean) -> Unit)? = null
    private var onItemReselected: ((View, MenuItem, Boolean) -> Unit)? = null
    private val density = resources.displayMetrics.density
    private val accent = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true)) it.data else Color.GRAY
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableBottomBar)
        val menuRes = a.getResourceId(R.styleable.ExpandableBottomBar_exb_items, 0)
        a.recycle()
        if (menuRes != 0) {
            // The menu resource gives each item's id, title and icon; the checked one starts selected.
            val source = PopupMenu(context, this).menu
            MenuInflater(context).inflate(menuRes, source)
            var first: MenuItem? = null
            for (i in 0 until source.size()) {
                val item = addItem(source.getItem(i))
                if (first == null || source.getItem(i).isChecked) first = item
            }
            first?.let { select(it) }
        }
    }

    fun setOnItemSelectedListener(listener: (view: View, item: MenuItem, byUser: Boolean) -> Unit) {
        onItemSelected = listener
    }

    fun setOnItemReselectedListener(listener: (view: View, item: MenuItem, byUser: Boolean) -> Unit) {
        onItemReselected = listener
    }

    private fun addItem(source: android.view.MenuItem): MenuItem {
        val size = (24 * density).toInt()
        val label = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            compoundDrawablePadding = (6 * density).toInt()
            setPadding(size / 2, size / 4, size / 2, size / 4)
            source.icon?.let { icon ->
                icon.setBounds(0, 0, size, size)
                setCompoundDrawables(icon, null, null, null)
            }
        }
        val badge = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            background = GradientDrawable().apply { cornerRadius = 8 * density; setColor(Color.RED) }
            visibility = View.GONE
        }
        val view = FrameLayout(context).apply {
            id = source.itemId
            contentDescription = source.title
            addView(label, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(badge, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                .apply { leftMargin = size })
        }
        val item = MenuItem(source.itemId, source.title ?: "", label, Notification(badge, density))
        view.setOnClickListener {
            if (item == selected) {
                onItemReselected?.invoke(view, item, true)
            } else {
                select(item)
                onItemSelected?.invoke(view, item, true)
            }
        }
        addView(view, LayoutParams(0, WRAP_CONTENT, 1f))
        menu.items.add(item)
        return item
    }

    /** The selected item expands to show its title on a tinted background; the others show their icon. */
    private fun select(item: MenuItem) {
        // The stub swaps the title, colour, background and weight of each item at once. The
        // library animates the selected item's expansion instead.
        selected = item
        for (each in menu.items) {
            val on = each == item
            each.label.text = if (on) each.title else ""
            each.label.setTextColor(if (on) accent else Color.GRAY)
            each.label.background = if (on) GradientDrawable().apply {
                cornerRadius = 20 * density
                setColor(accent and 0x00FFFFFF or 0x33000000)
            } else null
            (each.label.parent as View).layoutParams = LayoutParams(0, WRAP_CONTENT, if (on) 2f else 1f)
        }
    }
}
