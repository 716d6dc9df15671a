/*
 * Lists the promo videos of one anime in a vertical list. onCreateView reads the anime the
 * activity stored under "anime" and passes its malID to DisplayPromo. DisplayPromo asks
 * RestFunctions.TvVideosWorker for that id, handing it the progress bar. A non-null reply replaces
 * promoArray's contents and refreshes the adapter; a null reply reveals the error text instead.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Adapters.PromosViewAdpater
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.promo
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions

class videosFragment : Fragment() {

    private lateinit var promoViewAdapter: PromosViewAdpater
    /**
     * Belongs to the fragment, not the view, so it keeps its items when the view is recreated.
     */
    private val promoArray = ArrayList<promo>()
    private lateinit var progressBar: ProgressBar
    private lateinit var textview2: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_videos, container, false)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.promo_recycler)
        // The adapter is built on promoArray itself, so promos appear by refilling that list and
        // notifying.
        promoViewAdapter = PromosViewAdpater(promoArray)
        progressBar =   rootView.findViewById(R.id.videosPrg)
        // Error message view, made visible only when a reply comes back null.
        textview2 = rootView.findViewById(R.id.texterror2)

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = promoViewAdapter


        val init = Init()
        // If Init.getSerializable returns null, the !! below throws, so this view needs an "anime"
        // entry stored on the activity before it is created.
        val anime = init.getSerializable(requireActivity(), "anime", AnimeModel::class.java)
        DisplayPromo(anime!!.malID)

        return rootView
    }


    fun DisplayPromo(mal_id: String) {

        val service = RestFunctions()
        service.TvVideosWorker(mal_id,progressBar) { animes ->
            if (animes != null) {
                // Results replace what is listed, so a recreated view does not show them twice.
                promoArray.clear()
                promoArray.addAll(animes)
                promoViewAdapter.notifyDataSetChanged()
            }
            else{
                // The list is left as it was; only the message is shown.
                textview2.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            videosFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
