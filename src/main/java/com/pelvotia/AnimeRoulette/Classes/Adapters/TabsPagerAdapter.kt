/*
 * A new fragment is built for each page index in createFragment. FragmentStateAdapter then keeps
 * or restores those fragments through the fragment manager and lifecycle passed in. numberOfTabs
 * alone sets the page count, and so which positions are ever asked for.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelvotia.AnimeRoulette.Fragments.EpisodesFragment
import com.pelvotia.AnimeRoulette.Fragments.Overview
import com.pelvotia.AnimeRoulette.Fragments.Recommendations
import com.pelvotia.AnimeRoulette.Fragments.WatchServices
import com.pelvotia.AnimeRoulette.Fragments.videosFragment

/**
 * The pages of AnimeInfo, in the order of its tab titles.
 */
class TabsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, private var numberOfTabs: Int) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int {
        return numberOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        // Positions above 4, reached only when numberOfTabs is greater than 5, get another
        // Overview.
        return when (position) {
            0 -> Overview()
            1 -> Recommendations()
            2 -> EpisodesFragment()
            3 -> videosFragment()
            4 -> WatchServices()
            else -> Overview()
        }
    }
}
