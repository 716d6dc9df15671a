/*
 * Shows a three-column grid of anime fetched page by page through RestFunctions.TvWorker and
 * filtered by four spinners. The filter values live in cont by index. Every spinner change clears
 * animeArray, resets offset to 0 and asks again for the first page. When the endless scroll
 * listener calls onLoadMore, offset grows by 20 and the next page is requested with the same
 * filters. Replies are appended to animeArray, which the adapter reads directly, and a request
 * counter keeps any reply but the latest from touching the list.
 */
package com.pelvotia.AnimeRoulette.Fragments.Discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.skydoves.powerspinner.PowerSpinnerView

class Animes : Fragment() {

    private lateinit var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: AnimeViewAdapter
    /**
     * The adapter is built on this list, so rows appear by adding to it and notifying; every
     * filter change empties it before the new first page arrives.
     */
    private val animeArray = ArrayList<AnimeModel>()
    private var scrollListener: RecyclerView.OnScrollListener? = null
    lateinit var progressBar: ProgressBar

    private var service = RestFunctions()
    // values for Requests
    private var genre_value = "Action"
    private var types_value = "Tv"
    private var rating_value = "6"
    private var status_value = "False"
    /**
     * Passed as text. 0 asks for the first page and each onLoadMore adds 20, so the third page is
     * requested at 40.
     */
    var offset = 0

    /**
     * Request parameters by slot: 0 genre, 1 type, 2 rating, 3 status flag. Each listener writes
     * only its own slot, so the other filters carry over between changes.
     */
    var cont = arrayListOf<String>()
    // Counts the requests sent; a reply to any but the latest (sent before a filter change) is dropped.
    private var requests = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {


        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        val view = inflater.inflate(R.layout.fragment_animes, container, false)

    progressBar = view.findViewById(R.id.AnimePrg)
    recyclerView = view.findViewById(R.id.topRated)
    viewAdapter = AnimeViewAdapter(animeArray)

    val layoutManager = GridLayoutManager(context,/* Span cout*/3)


    recyclerView.layoutManager = layoutManager
    recyclerView.addItemDecoration(GridItemDecoration(0,3))
    recyclerView.adapter = viewAdapter

    // Added in this fixed order so indexes 0 to 3 line up with the handlers below. A recreated
    // view fills the slots anew and starts again from the first page.
    cont.clear()
    cont.add(genre_value)
    cont.add(types_value)
    cont.add(rating_value)
    cont.add(status_value)
    animeArray.clear()
    offset = 0


        DisplayAnimeRec(offset.toString(), cont)

        val spinnerGenres = view.findViewById<PowerSpinnerView>(R.id.spinnerTv_genres)
        val spinnerTypes = view.findViewById<PowerSpinnerView>(R.id.spinnerTv_type)
        val spinnerRating = view.findViewById<PowerSpinnerView>(R.id.spinnerTv_rating)
        val spinnerStatus = view.findViewById<PowerSpinnerView>(R.id.spinnerTv_status)

        // Only this listener also saves its value in genre_value, so a recreated view requests the
        // last chosen genre while the other slots restart from their defaults.
        spinnerGenres.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->

           genre_value = newItem
            animeArray.clear()

            cont[0] = genre_value
            offset = 0
            DisplayAnimeRec(offset.toString(), cont)

        }

        spinnerTypes.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->

            animeArray.clear()
            cont[1] = newItem
            offset = 0
            DisplayAnimeRec(offset.toString(), cont)
        }

        spinnerRating.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->

            animeArray.clear()
                cont[2] = newItem
                offset = 0
            DisplayAnimeRec(offset.toString(), cont)

        }

        spinnerStatus.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->

                animeArray.clear()
                // An item whose text contains "finished" sends "False" and any other sends "True";
                // "False" is also the starting value in status_value.
                if (newItem.contains("finished")) {
                    cont[3] = "False" }else cont[3] = "True"
                offset = 0
            DisplayAnimeRec(offset.toString(), cont)
            }


        endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {


            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                offset+=20
                progressBar.visibility = View.VISIBLE
                DisplayAnimeRec(offset.toString(), cont)
            }
        }


        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener)

        return view
    }


    fun DisplayAnimeRec(offset: String,params: ArrayList<String>) {

        // Refreshing before the request makes a list just cleared by a filter change show empty
        // while the reply is pending.
        viewAdapter.notifyDataSetChanged()
        // Numbered before the call: with a page pending as request 2, a filter change makes the
        // counter 3, so the older reply compares 2 with 3 and returns without adding.
        val request = ++requests

       service.TvWorker(offset,progressBar,params) { animes ->
           if (request != requests) return@TvWorker
           // A null reply adds nothing, but the list is still refreshed and animated.
           if (animes != null) {
               animeArray.addAll(animes)
           }
           viewAdapter.notifyDataSetChanged()
           recyclerView.scheduleLayoutAnimation()
       }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Animes().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
