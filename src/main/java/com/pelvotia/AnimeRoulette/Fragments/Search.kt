/*
 * Runs a title search and shows the matches in a three-column grid. onCreateView wires the
 * SearchView, the RecyclerView and an adapter built over searchArray. A submitted query goes to
 * DisplaySearch, which empties that list, shows the progress bar and asks
 * RestFunctions().SearchWorker for matches. A null reply hides the bar and shows an error toast.
 * Attaching works only under a host that implements OnFragmentInteractionListener.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions

/**
 * Searches anime by title and lists the results in a grid; a tap opens AnimeInfo.
 */
class Search : Fragment() {

    private lateinit var progressBar: ProgressBar
    private var listener: OnFragmentInteractionListener? = null
    /**
     * The adapter is built over this same list, so additions reach the grid only after
     * notifyDataSetChanged.
     */
    private val searchArray = ArrayList<AnimeModel>()
    /**
     * Set in onCreateView, so DisplaySearch called before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: AnimeViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        val recy = view.findViewById<RecyclerView>(R.id.search_recycler)
        val searchInput = view.findViewById<SearchView>(R.id.search_input)
        progressBar = view.findViewById(R.id.searchPrg)
        adapter = AnimeViewAdapter(searchArray)
        recy.layoutManager = GridLayoutManager(getContext(), 3)
        recy.addItemDecoration(GridItemDecoration(0, 3))
        recy.itemAnimator = DefaultItemAnimator()
        recy.adapter = adapter

        searchInput.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null or empty query starts no search, yet true is still returned, so the
                // SearchView counts the submit as handled.
                if (!query.isNullOrEmpty()) {
                    searchInput.clearFocus()
                    DisplaySearch(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning false leaves typing to the SearchView's default handling, so no search
                // runs as the user types.
                return false
            }
        })
        return view
    }

    /**
     * Needs onCreateView to have run first, since it uses adapter and progressBar.
     */
    fun DisplaySearch(title: String) {
        // A new search replaces the results of the one before.
        searchArray.clear()
        adapter.notifyDataSetChanged()
        progressBar.visibility = View.VISIBLE
        RestFunctions().SearchWorker(title, progressBar) {
            if (it != null) {
                searchArray.addAll(it)
                adapter.notifyDataSetChanged()
            } else if (isAdded) {
                progressBar.visibility = View.INVISIBLE
                Toast.makeText(requireContext(), getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * A host that does not implement the interface makes attaching fail with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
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
