// Stand-in for expandablebottombar's Menu: the items of an ExpandableBottomBar.
package github.com.st235.lib_expandablebottombar

class Menu internal constructor() {
    internal val items = ArrayList<MenuItem>()

    fun findItemById(id: Int): MenuItem = items.first { it.id == id }
}
