/*
 * Builds a list of streaming services for one anime and fills it from the network each time the
 * view is created. onCreateView sets up the views and wraps the fragment's `services` list in the
 * adapter before calling getList. getList reads the stored AnimeModel and passes its malID to
 * RestFunctions. The callback either refills `services` and refreshes the adapter, or shows the
 * error text. In both cases it hides the progress bar.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Adapters.WhereToWatchAdapter
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions

/**
 * Lists the streaming services for the AnimeModel stored under "anime", fetched each time the
 * view is created.
 */
class WhereToWatch : Fragment() {
    //data
    private val services = ArrayList<WhereToWatchModel>()
    /**
     * Holds the same `services` instance, so rows change only when that list is edited and
     * notifyDataSetChanged is called.
     */
    private lateinit var mAdapter: WhereToWatchAdapter
    //ui
    private lateinit var progressBar: ProgressBar
    private lateinit var textview2: TextView;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block is empty, so no argument is read.
        arguments?.apply {

        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_where_to_watch, container, false)
        //data
        val rvWhereToWatch = rootView.findViewById<View>(R.id.whereToWatch_recycler) as RecyclerView
        // progressBar, mAdapter and textview2 must be assigned before getList runs, because its
        // callback writes to all three.
        progressBar = rootView.findViewById<View>(R.id.whereWatchPrg) as ProgressBar
        mAdapter = WhereToWatchAdapter(services)
        textview2 = rootView.findViewById<View>(R.id.texterror_watch) as TextView
        //
        rvWhereToWatch.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        rvWhereToWatch.adapter = mAdapter
        val divider = DividerItemDecoration(rvWhereToWatch.context, DividerItemDecoration.VERTICAL)
        // Replaces the default divider image with the `divder_cards` drawable.
        divider.setDrawable(requireActivity().getDrawable(R.drawable.divder_cards)!!)
        rvWhereToWatch.addItemDecoration(divider)
        //
        getList()
        return rootView



    }

    /**
     * Called only from onCreateView, so the services are fetched again each time the view is
     * recreated.
     */
    private fun getList() {
        // `!!` makes a missing or unreadable "anime" entry throw a NullPointerException here, so
        // no request is sent.
        val animeModelObject = Init().getSerializable(requireActivity(), "anime", AnimeModel::class.java)!!
        RestFunctions().getAvailableStreams(animeModelObject.malID) {returnedList ->
            if (returnedList != null) {
                // Replaces what the list holds, so a recreated view does not list the services twice.
                services.clear()
                services.addAll(returnedList)
                // The spinner is hidden only after the new rows are in the list.
                progressBar.visibility = View.GONE
                mAdapter.notifyDataSetChanged()
            } else {
                // On failure `services` keeps its earlier contents and the error text is shown in
                // their place.
                textview2.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Factory method for this fragment; the parameters are not used.
         *
         * @return A new instance of fragment where_to_watch.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): WhereToWatch {
            val fragment = WhereToWatch()
            fragment.arguments = Bundle().apply {

            }
            return fragment
        }
    }
}
