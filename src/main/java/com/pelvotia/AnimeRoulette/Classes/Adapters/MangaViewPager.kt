/*
 * Supplies the manga screen's tab pages to a ViewPager2: position 0 is the overview and 1 the
 * recommendations.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelvotia.AnimeRoulette.Fragments.MangaOverview
import com.pelvotia.AnimeRoulette.Fragments.MangaRecommendations

class MangaViewPager(fm: FragmentManager, lifecycle: Lifecycle,private var numberOfTabs:Int):
    FragmentStateAdapter(fm, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        when(position){
            0 -> return MangaOverview()
            1 -> return MangaRecommendations()
            else -> return MangaOverview()
        }
    }

    override fun getItemCount(): Int {
        return numberOfTabs
    }
}
