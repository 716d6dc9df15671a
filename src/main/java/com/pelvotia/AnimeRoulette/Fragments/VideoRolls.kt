/*
 * Shows a vertically snapping feed of videos that are fetched page by page through RestFunctions.
 * onCreateView builds the adapter over the videoItem list, starts the first fetch and adds a
 * scroll listener. When a new item settles, the listener moves auto-play forward; when the last
 * item is fully visible, it asks for the next page. The loading flag is shared by the listener and
 * getRolls and blocks both of those actions while a fetch is pending. Each fetch clears the list
 * first, so a new page replaces the old one.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.VideosRollsAdapter
import com.pelvotia.AnimeRoulette.Classes.CustomRecyclerView
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.Models.VideoItem
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [VideoRolls.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class VideoRolls : Fragment() {
    lateinit var videoAdapter : VideosRollsAdapter
    private lateinit var videosViewPager: CustomRecyclerView
    private val endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * getRolls clears and refills this list in place and then notifies the adapter that was built
     * over it.
     */
    var videoItem = ArrayList<VideoItem>()
    lateinit var mProgressBar: ProgressBar
    /**
     * This is the start index sent to the server as a string; it grows by 8 for each page: 0, then
     * 8, then 16.
     */
    private var offset = 0
    var previousTotal = 0
    /**
     * This is true from the start of a fetch until its callback runs.
     */
    var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_video_rolls, container, false)

        // Initialize view pager and associate it with video adapter
        videosViewPager = view.findViewById(R.id.viewPagerVideos)
        videoAdapter = VideosRollsAdapter(videoItem, lifecycle)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        videosViewPager.layoutManager = linearLayoutManager
        videosViewPager.adapter = videoAdapter
        mProgressBar = view.findViewById(R.id.clipsBar)

        // Snapping makes each scroll settle on a single whole item, so the "completely visible"
        // position checks match one video.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(videosViewPager)
        // The first fetch holds loading too, so the empty list's index -1 starts no second one.
        loading = true
        getRolls(offset.toString())

        // This is the furthest index reached by auto-play within the current page; it goes back to
        // 0 when a new page is requested.
        var currentItem = 0
        videosViewPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
                val index = layoutManager!!.findLastCompletelyVisibleItemPosition()
                super.onScrollStateChanged(recyclerView, newState)

                if (!loading) {
                    // For example, settling on item 1 with currentItem 0 gives 1 > 0, so
                    // currentItem becomes 1 and autoPlay runs; scrolling back gives index <=
                    // currentItem, so nothing happens.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && index > currentItem) {
                        currentItem++
                        videoAdapter.autoPlay()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
                val index = layoutManager!!.findLastCompletelyVisibleItemPosition()

                if (!loading) {
                    // With 8 items, this fires when index 7 is fully visible. If a fetch brought
                    // nothing back, size is 0 and index -1 matches, so the next onScrolled call
                    // asks for the following page.
                    if (index == videoItem.size - 1) {
                        loading = true
                        offset += 8
                        // This runs before getRolls clears the list that the adapter's items come
                        // from.
                        videoAdapter.destroyPlayer()
                        currentItem = 0
                        getRolls(offset.toString())
                    }
                }
            }
        })

        return view
    }

    private fun getRolls(offset: String) {
        val handler = Handler(Looper.getMainLooper())

        // The feed is emptied at once, so only the progress bar shows while the next page is
        // awaited.
        videoItem.clear()
        videoAdapter.notifyDataSetChanged()

        mProgressBar.visibility = View.VISIBLE

        // The request starts 1000 ms later on the main looper. A null result still hides the bar
        // and clears loading, leaving the list empty.
        handler.postDelayed({

            val restFunctions = RestFunctions()
            restFunctions.getRolls(offset) { result ->
                if (result != null)
                    videoItem.addAll(result)

                mProgressBar.visibility = View.GONE
                videoAdapter.notifyDataSetChanged()
                loading = false
            }
        }, 1000)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VideoRolls.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VideoRolls().apply {
                arguments = Bundle()
            }
    }
}
