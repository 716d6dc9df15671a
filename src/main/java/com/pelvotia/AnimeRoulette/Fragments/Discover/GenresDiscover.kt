/*
 * Lists titles for one streaming service in a three-column grid, loaded 50 at a time through
 * RestFunctions.TvStreamWorker. The spinner's selected text becomes the streamer name; picking one
 * clears animeArray and restarts at offset 0. The endless scroll listener raises the offset and
 * asks for the next page. DisplayStreams numbers each request and appends a reply to the shared
 * list only if it belongs to the latest request, then refreshes the adapter.
 */
package com.pelvotia.AnimeRoulette.Fragments.Discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.Servicesv2ViewAdapater
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.skydoves.powerspinner.PowerSpinnerView

class GenresDiscover : Fragment() {

    private lateinit var viewAdapter: Servicesv2ViewAdapater
    /**
     * Shared with Servicesv2ViewAdapater by reference; DisplayStreams is the only place that
     * appends, while the spinner and onCreateView clear it.
     */
    private val animeArray= arrayListOf<LinkModel>()
    lateinit var progressBar:ProgressBar
    private var service=RestFunctions()
    /**
     * Sent as the second argument to TvStreamWorker and replaced by the spinner's item text, so
     * that text is what the service receives.
     */
    var streamer="crunchyroll"
    /**
     * Paging position: each onLoadMore adds 50, so after two loads the request carries "100".
     */
    var offset=0
    // Counts the requests sent; a reply to any but the latest (sent before a streamer change) is dropped.
    private var requests = 0
    private lateinit var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =inflater.inflate(R.layout.fragment_genres_discover, container, false)

        progressBar=view.findViewById(R.id.genresPrg)
        val recyclerView:RecyclerView=view.findViewById(R.id.topGenres)
        viewAdapter=Servicesv2ViewAdapater(animeArray)
        val viewManager= GridLayoutManager(context,3)
        endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(viewManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Raised before the call so the request asks for the page after the rows already
                // shown.
                offset+=50
                progressBar.visibility=View.VISIBLE
                DisplayStreams(offset.toString(),streamer)


            }
        }
        recyclerView.layoutManager=viewManager
        recyclerView.addItemDecoration(GridItemDecoration(0,3))
        recyclerView.itemAnimator= DefaultItemAnimator()
        recyclerView.adapter=viewAdapter
        val typeSpinner=view.findViewById<PowerSpinnerView>(R.id.spinnerGenres_discover)
        // The item text itself, not its index, becomes the streamer, so any spinner entry is sent
        // to the service as written.
        typeSpinner.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->

            streamer=newItem
            animeArray.clear()
            offset=0
            DisplayStreams(offset.toString(),streamer)
        }
        // A recreated view starts again from the first page.
        animeArray.clear()
        offset=0
        DisplayStreams(offset.toString(),streamer)
        // Attached after the first fetch is started, so scrolling pages on from offset 0.
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener)
        return view
    }

    fun DisplayStreams(offset:String,genre:String){
        // Refreshing first lets a list the spinner has just cleared show empty while waiting.
        viewAdapter.notifyDataSetChanged()
        // Example: a scroll load takes 3 and a streamer change then takes 4; reply 3 finds
        // requests at 4 and returns without adding.
        val request = ++requests
        service.TvStreamWorker(offset,genre,progressBar){
            if (request != requests) return@TvStreamWorker
            // A null reply adds nothing, yet the adapter is still notified.
            if (it != null) {
                animeArray.addAll(it)

            }
            viewAdapter.notifyDataSetChanged()
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                GenresDiscover().apply {
                    arguments = Bundle()
                }
    }
}
