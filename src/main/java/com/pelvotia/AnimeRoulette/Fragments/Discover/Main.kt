/*
 * Hosts the explore screen as four swipeable tabs. A ViewPager2 is filled with child fragments by
 * DiscoverViewAdapter, and TabLayoutMediator links it to a TabLayout and labels each tab by
 * position. The activity title is set each time the view is created. onAttach requires the host
 * context to implement OnFragmentInteractionListener and throws otherwise; onDetach drops that
 * reference, and onButtonPressed forwards a Uri only while it is held.
 */
package com.pelvotia.AnimeRoulette.Fragments.Discover

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelvotia.AnimeRoulette.Classes.Adapters.DiscoverViewAdapter
import com.pelvotia.AnimeRoulette.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class Main : Fragment() {

    private var listener: OnFragmentInteractionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }
    private lateinit var tabLayout: TabLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?{
        // requireActivity throws if the fragment is not attached, which does not happen while its
        // view is being created.
        requireActivity().title = getString(R.string.explore)
        val view = inflater.inflate(R.layout.fragment_main_discover, container, false)
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        tabLayout.tabTextColors = ContextCompat.getColorStateList(requireContext(), android.R.color.white)
       tabLayout.isInlineLabel = true
        val viewPager = view.findViewById<ViewPager2>(R.id.tabs_viewpager)
        // childFragmentManager and this fragment's lifecycle tie the pages to this fragment. The
        // count of 4 matches indexes 0 to 3 below; any other index would leave its tab without
        // text.
        val adapter = DiscoverViewAdapter(childFragmentManager, lifecycle, 4)
        viewPager.adapter = adapter
        viewPager.isUserInputEnabled=true
        // TabLayoutMediator calls this block once per tab position. attach() needs the pager to
        // have its adapter already, which is why the adapter is set on the lines above.
        TabLayoutMediator(tabLayout, viewPager){ tab, index ->
            when(index){
                0->{
                    tab.text=getString(R.string.TV)
                }
                1-> {
                   tab.text=getString(R.string.New)
                }
                2->{
                    tab.text=getString(R.string.watch_on)
                }
                3->{
                   tab.text=getString(R.string.forYou)
                }
            }

        }.attach()
        return view
    }

    /**
     * Nothing happens between onDetach and the next onAttach, because the listener is null then.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Any other host makes the attach fail at once instead of failing later on the first
            // button press.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means a detached fragment no longer holds the activity.
        listener = null
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)

    }

    companion object {
        /**
         * Creates a new instance of this fragment; the parameters are not stored.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Main().apply {
                arguments = Bundle()
            }
    }
}
