/*
 * Supplies the pages of a ViewPager2 tab set. The page count comes from numberOfTabs, and
 * createFragment builds a new fragment per position: 0 is Animes, 1 New, 2 GenresDiscover and 3
 * ProfileInfo.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.pelvotia.AnimeRoulette.Fragments.Discover.Animes
import com.pelvotia.AnimeRoulette.Fragments.Discover.GenresDiscover
import com.pelvotia.AnimeRoulette.Fragments.New
import com.pelvotia.AnimeRoulette.User.Fragments.ProfileInfo

class DiscoverViewAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private var numberOfTabs: Int
) : FragmentStateAdapter(
    fm, lifecycle
) {
    override fun getItemCount(): Int {
        return numberOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> {
                return Animes()
            }
            1 -> {
                return New()
            }
            2 -> {
                return GenresDiscover()
            }
            3 -> {
                return ProfileInfo()
            }
        }
        // Any position outside 0 to 3, which can occur when numberOfTabs exceeds 4, falls back to
        // another Animes page.
        return Animes()
    }

}
