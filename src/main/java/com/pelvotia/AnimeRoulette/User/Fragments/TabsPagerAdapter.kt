/*
 * Supplies the page fragments for a ViewPager2: position 0 gets Favorites, 1 gets myPosts and 2
 * gets ProfileInfo. The page count is the numberOfTabs passed in, not a fixed three.
 */
package com.pelvotia.AnimeRoulette.User.Fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, private var numberOfTabs: Int) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int {
        return numberOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                Favorites()
            }
            1 -> {
                myPosts()
            }
            2 -> {
                ProfileInfo()
            }
            else -> {
                // Any position above 2, reachable only when numberOfTabs is more than 3, gets
                // another Favorites page.
                Favorites()
            }
        }
    }
}
