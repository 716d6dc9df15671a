/*
 * Lists new anime in a three-column grid that keeps loading as the user scrolls. onCreateView
 * builds the grid over newListArray and resets offset and the list. It requests the first page,
 * then attaches an endless-scroll listener. Each onLoadMore call moves offset forward by 20, shows
 * the progress bar and requests the next page through AddNew. AddNew hands the offset text and the
 * progress bar to newWorker and appends each result to newListArray. The host activity must
 * implement OnFragmentInteractionListener, or attaching throws.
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.R

class New : Fragment() {

    private lateinit var progressBar: ProgressBar
    private var listener: OnFragmentInteractionListener? = null
    private val newListArray=ArrayList<AnimeModel>()
    private lateinit var adapter: AnimeViewAdapter
    /**
     * The item offset sent with each request, in steps of 20. The first request sends "0", and the
     * first two scroll loads send "20" and "40".
     */
    var offset=0
    /**
     * Kept only so the listener stays referenced. Nothing else in this class reads it.
     */
    private var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null ;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The activity title is set each time the view is created.
        requireActivity().setTitle(getString(R.string.New))

        val view= inflater!!.inflate(R.layout.fragment_new, container, false)
        val recy=view.findViewById(R.id.NewAnimeList) as RecyclerView
        progressBar=view.findViewById(R.id.NewPrg)
        adapter= AnimeViewAdapter(newListArray)
        val layoutManager = GridLayoutManager(getContext(),3)
        recy.layoutManager = layoutManager
        recy.addItemDecoration(GridItemDecoration(0,3))
        recy.itemAnimator = DefaultItemAnimator()
        recy.adapter = adapter
        // The first page is requested before the scroll listener is attached. Later pages come
        // only from onLoadMore. A recreated view starts again from the first page.
        offset=0
        newListArray.clear()
        AddNew(offset.toString())
        val scrollListerner: EndlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Offset grows as soon as more is requested, without waiting for the earlier
                // request to return.
                offset += 20
                progressBar.visibility=View.VISIBLE
                AddNew(offset.toString())

            }
        }
        endlessRecyclerViewScrollListener = scrollListerner
        recy.addOnScrollListener(scrollListerner)

        return view
    }
    /**
     * Takes the offset as text because that is what newWorker is given.
     */
    fun AddNew(offset:String) {

        // The progress bar goes to newWorker. This class never hides it, only shows it again
        // before each later page.
        RestFunctions().newWorker(offset,progressBar)
        {
            if (it!=null)
            {

                newListArray.addAll(it)
            }
            // This runs whether or not the result is null, so the adapter refreshes either way.
            // Items are appended; only a new view empties the list.
            adapter.notifyDataSetChanged()

        };
    }

    /**
     * This does nothing while the fragment is detached, because listener is null then.
     */
    fun onButtonPressed(uri: Uri ) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The host must implement OnFragmentInteractionListener. Otherwise a RuntimeException naming
     * the context stops the attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * The reference is dropped here so the activity is not held after detach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Both parameters are ignored, and the arguments Bundle stays empty.
     */
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                New().apply {
                    arguments = Bundle().apply {

                    }
                }
    }
}
