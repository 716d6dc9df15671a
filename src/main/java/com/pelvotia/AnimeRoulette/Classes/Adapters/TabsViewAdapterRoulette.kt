/*
 * A new roulette fragment is built for each page index in createFragment. FragmentStateAdapter
 * keeps or restores those fragments through the given fragment manager and lifecycle. The page
 * count comes only from numberOfTabs, so it must match the number of icons the screen shows.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelvotia.AnimeRoulette.Fragments.Roulette.RevealByText
import com.pelvotia.AnimeRoulette.Fragments.Roulette.Rolling
import com.pelvotia.AnimeRoulette.Fragments.Roulette.Roulette
import com.pelvotia.AnimeRoulette.Fragments.Roulette.ScratchFragment
import com.pelvotia.AnimeRoulette.Fragments.Roulette.Swipe

/**
 * The pages of the roulette screen, in the order of its icons: gate, curtain, cards, dice, ticket.
 */
class TabsViewAdapterRoulette(fm: FragmentManager, lifecycle: Lifecycle, private var numberOfTabs: Int) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int {
        return numberOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        // Index 2 is ScratchFragment and index 3 is Rolling. If numberOfTabs is above 5, the extra
        // pages show Roulette again.
        return when (position) {
            0 -> Roulette()
            1 -> RevealByText()
            2 -> ScratchFragment()
            3 -> Rolling()
            4 -> Swipe()
            else -> Roulette()
        }
    }
}
