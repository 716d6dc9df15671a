/*
 * Builds the roulette screen: a tab bar above a ViewPager2 whose pages come from
 * TabsViewAdapterRoulette, created with the child fragment manager and this fragment's lifecycle.
 * TabLayoutMediator links the two, so that selecting a tab changes the page, and it gives each tab
 * an icon by position. Swiping is turned off, so the tabs are the user's only way to move between
 * pages.
 */
package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.pelvotia.AnimeRoulette.Classes.Adapters.TabsViewAdapterRoulette
import com.pelvotia.AnimeRoulette.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * A simple [Fragment] subclass.
 * Use the [Main.newInstance] factory method to
 * create an instance of this fragment.
 */
class Main : Fragment() {

    private lateinit var tabLayout : TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_main_roulette, container, false)

        tabLayout = view.findViewById(R.id.tab_layout_roulette)

        // White indicator and labels on the dark primary color; tabTextColors gets a single-color
        // state list, so selected and unselected labels look the same.
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        tabLayout.tabTextColors = ContextCompat.getColorStateList(requireContext(), android.R.color.white)

        // Inline labels put any tab text beside its icon instead of below it.
        tabLayout.isInlineLabel = true

        val viewPager2 = view.findViewById<ViewPager2>(R.id.tabs_viewpager_roulette)
        val adapter = TabsViewAdapterRoulette(childFragmentManager,lifecycle,5)

        viewPager2.adapter = adapter
        // Pages then change only through the tab bar or from code, never by swiping.
        viewPager2.isUserInputEnabled = false

        // Runs for each page position when attached. Positions 0 to 4 each get an icon, and any
        // other position would get a tab with neither icon nor text.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            when (position) {
                0 -> {
                    tab.setIcon(R.drawable.ic_architecture_building_gate_svgrepo_com)
                }
                1 -> {
                    tab.setIcon(R.drawable.ic_curtain_svgrepo_com)
                }
                2 -> {
                    tab.setIcon(R.drawable.ic_flower_playing_cards_svgrepo_com)

                }
                3 -> {
                    tab.setIcon(R.drawable.ic_dice_svgrepo_com)

                }
                4 -> {
                    tab.setIcon(R.drawable.ic_movie_ticket_svgrepo_com)
                }
            }
        }.attach()

        return view
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Main().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
