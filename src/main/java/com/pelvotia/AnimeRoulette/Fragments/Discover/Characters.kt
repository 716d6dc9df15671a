/*
 * Shows a three-column grid of characters fetched page by page through RestFunctions.CharsWorker,
 * ordered by a spinner choice. onCreateView builds the adapter over the shared charsArray and
 * starts the first fetch; afterwards the spinner and the endless scroll listener both call
 * DisplayChars with the current offset and sort text. DisplayChars numbers each request and
 * appends a reply to charsArray only if no later request has been sent, then refreshes the
 * adapter.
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
import com.pelvotia.AnimeRoulette.Classes.Adapters.CharsViewAdapter
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.skydoves.powerspinner.PowerSpinnerView

class Characters : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: CharsViewAdapter
    /**
     * Handed to CharsViewAdapter by reference, so the adapter must be notified after every append
     * or clear made here.
     */
    private val charsArray= arrayListOf<Chars>()
    private var service=RestFunctions()
    /**
     * Paging position sent as text: each load-more adds 20, so the third page is requested with
     * "40". It returns to 0 on a sort change and when the view is recreated.
     */
    var offset=0
    lateinit var progressBar:ProgressBar
    private lateinit var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Sort text passed as the second argument to CharsWorker; the spinner sets "rank ASC" for
     * index 0 and "title ASC" for any other index.
     */
    var type_value="rank ASC"
    // Counts the requests sent; a reply to any but the latest (sent before a sort change) is dropped.
    private var requests = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_characters, container, false)
        progressBar=view.findViewById(R.id.charsPrg)
        recyclerView=view.findViewById<RecyclerView>(R.id.topChars)
        viewAdapter= CharsViewAdapter(charsArray)
        val viewManager= GridLayoutManager(context,3)
        endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(viewManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                offset+=20
                progressBar.visibility=View.VISIBLE
                DisplayChars(offset.toString(),type_value)


            }
        }
        recyclerView.layoutManager=viewManager
        recyclerView.addItemDecoration(GridItemDecoration(0,3))
        recyclerView.itemAnimator=DefaultItemAnimator()
        recyclerView.adapter=viewAdapter
        //SPINNER
        val spinner= view.findViewById<PowerSpinnerView>(R.id.spinnerChars_discover)
        // Either branch empties the list and fetches the first page again, so rows from two
        // orderings never mix.
        spinner.setOnSpinnerItemSelectedListener<String>{oldIndex, _, newIndex, _ ->
            if(newIndex==0){
                type_value="rank ASC"
                offset=0
            }else{
                type_value="title ASC"
                offset=0
            }
            // Replies only append, so without this clear the new ordering would land after the old
            // rows.
            charsArray.clear()
            DisplayChars(offset.toString(),type_value)

        }
        // A recreated view starts again from the first page.
        charsArray.clear()
        offset=0
        DisplayChars(offset.toString(),type_value)
        // Added after the first fetch starts; its onLoadMore raises the offset before requesting.
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener)
        return view

    }

    fun DisplayChars(offset:String, type:String ){
        // Refreshing first lets a list the spinner has just cleared show empty while the request
        // runs.
        viewAdapter.notifyDataSetChanged()
        // Example: a page load takes 1 and a sort change then takes 2; when reply 1 arrives,
        // requests is 2, so it adds nothing.
        val request = ++requests
        service.CharsWorker(offset,type,progressBar){
            if (request != requests) return@CharsWorker
            // A null reply adds no rows, but the adapter is still notified.
            if (it != null) {
                charsArray.addAll(it)
            }
            viewAdapter.notifyDataSetChanged()
            recyclerView.scheduleLayoutAnimation()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Characters().apply {
                    arguments = Bundle()
                }
    }
}
