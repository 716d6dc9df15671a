/*
 * onCreateView lays out a three-column grid whose adapter wraps recArray itself. It then reads the
 * "anime" extra from the host activity's intent and calls loadAnimeRec. That call hands the
 * anime's genre, type and score to RestFunctions().RecWorker. The callback replaces the contents
 * of recArray and calls notifyDataSetChanged. Each time the view is recreated, the list is fetched
 * again.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions

/**
 * AnimeInfo's Similar tab: anime of like genre, type and score.
 */
class Recommendations : Fragment() {

    /**
     * The adapter holds this same list object, so changing the list in place and notifying is
     * enough to show new items.
     */
    private val recArray = ArrayList<AnimeModel>()
    private lateinit var anime: AnimeModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var recAdapter: AnimeViewAdapter
    private lateinit var prg: ProgressBar
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recommendations, container, false)
        recyclerView = view.findViewById(R.id.rec_view_anime)
        recAdapter = AnimeViewAdapter(recArray)
        prg = view.findViewById(R.id.rec_Prg_anime)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // With zero spacing, every offset works out to 0; for column 2, left = 0 - 2 * 0 / 3 = 0.
        recyclerView.addItemDecoration(GridItemDecoration(0, 3))
        recyclerView.adapter = recAdapter

        // The host's intent must carry an "anime" extra. If it is missing, getSerializable returns
        // null and this cast throws.
        anime = Init().getSerializable(requireActivity(), "anime", AnimeModel::class.java) as AnimeModel
        loadAnimeRec()
        return view
    }

    private fun loadAnimeRec() {
        RestFunctions().RecWorker(anime.genre, anime.type, anime.score) {
            // The progress bar is hidden whether or not results arrived. A null result leaves the
            // grid as it was, which is empty on the first load.
            prg.visibility = View.GONE
            if (it != null) {
                recArray.clear()
                recArray.addAll(it)
                recAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host activity that does not implement OnFragmentInteractionListener makes attaching
        // this fragment throw.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

}
