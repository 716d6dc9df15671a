/*
 * Shows an anime's episodes in a three-column grid, ten at a time. onCreateView reads the anime
 * and user from the activity's extras and hands episodesArray to the adapter. It then resets to
 * page 1 and loads the first page, and each load-more click raises page_number and loads the next
 * one. DisplayEpisodes builds the index list 0..n with returnArray, cuts out the current page with
 * paginate, appends one EpisodesModel per episode to episodesArray and refreshes the adapter. The
 * load-more button is hidden when a page comes back empty or the episode count is unknown.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.EpisodesViewAdapater
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.EpisodesModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.User.Model.User

/**
 * episodesArray grows by one page per load-more click and is cleared only when the view is built
 * again, so the grid keeps the earlier pages.
 */
class EpisodesFragment : Fragment() {
    private val episodesArray:ArrayList<EpisodesModel> = ArrayList()
    private lateinit var episodesViewAdapater: EpisodesViewAdapater
    private lateinit var textview2:TextView
    private lateinit var progressBar:ProgressBar
    private lateinit var loadmore:Button
    private var endlessRecyclerViewScrollListener:EndlessRecyclerViewScrollListener? = null
    /**
     * 1-based page index that paginate reads through DisplayEpisodes; the click handler raises it
     * before each load, and onCreateView sets it back to 1.
     */
    private var page_number = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val thisView: View = inflater.inflate(R.layout.fragment_episodes, container, false)

        val episodes_recycler: RecyclerView = thisView.findViewById(R.id.episodes_recycler)
        // The non-null cast throws if there is no "anime" extra. The user may be null.
        val currentAnime: AnimeModel = Init().getSerializable(requireActivity(),"anime",AnimeModel::class.java) as AnimeModel
        val user = Init().getSerializable(requireActivity(),"user",User::class.java)
        // episodesArray is passed in here, and DisplayEpisodes later appends to that list and
        // calls notifyDataSetChanged on this adapter.
        episodesViewAdapater = EpisodesViewAdapater(episodesArray, currentAnime,user)
        // Three episodes per row.
        episodes_recycler.layoutManager = GridLayoutManager(context, 3)
        episodes_recycler.addItemDecoration(GridItemDecoration(0, 3))
        episodes_recycler.adapter = episodesViewAdapater
        textview2 = thisView.findViewById(R.id.texterror3)
        progressBar = thisView.findViewById(R.id.episodesPrg)
        loadmore = thisView.findViewById(R.id.loadMoreEp)

        // The page is raised before loading so that paginate cuts the next ten; the progress bar
        // shown here is hidden again at the start of DisplayEpisodes.
        loadmore.setOnClickListener {
            page_number += 1
            progressBar.visibility = View.VISIBLE
            DisplayEpisodes(currentAnime)
        }

        // A recreated view starts again from the first page.
        page_number = 1
        episodesArray.clear()
        DisplayEpisodes(currentAnime)

        return thisView
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            EpisodesFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }


    //Returns one page of the array
    fun paginate(array:Array<Int>,page_size:Int,page_number:Int):Array<Int>{
        // human readable page numbers start at 1
        var page_number = page_number
        // With the array 0..25 built for 25 episodes, page 1 gives start 1 and end 10, page 2
        // gives 11 to 20, and page 3 gives start 21 and end 30, which the clamp below cuts to 25.
        val start = (page_number - 1) * page_size + 1
        val end = page_number * page_size
        var i = end

        // Clamps the inclusive end to the last index, size - 1, which equals the episode count;
        // the shadowed page_number only holds that value here. Past the last page, start is
        // greater than i, so the IntRange is empty and an empty array comes back (page 4 of 25 is
        // 31..25).
        if(end > (array.size -1)) {page_number = (array.size-1); i = page_number}

        // startIndex and endIndex are both inclusive
        return array.sliceArray(IntRange(start, i))
    }

    //Returning Array
    fun returnArray(number:Int):Array<Int>{
        // Builds [0, 1, ..., number - 1], with each element equal to its index; number 0 gives an
        // empty array.
        val episodesArray: Array<Int> = Array(number) { 0 }
            for (i in 0 until number) {
                episodesArray[i] =  i
            }
        return episodesArray
    }


    //Display Episodes
    fun DisplayEpisodes(currentAnime:AnimeModel){
        progressBar.visibility = View.INVISIBLE

        // Both a real null and the text "null" mean the episode count is unknown.
        if (currentAnime.episodes != "null" && currentAnime.episodes != null) {
            // paginate skips index 0, so one extra slot keeps the last episode
            val episodesArray: Array<Int> =
                returnArray(currentAnime.episodes!!.toInt() + 1)
                // The slice is used only inside apply: an empty one hides load-more, and for
                // counts above 10 its values become the episodes that are added.
                paginate(episodesArray,10,page_number).apply {
                    if(isEmpty()){
                        loadmore.visibility = View.GONE
                    }
                    // A single episode is added directly, on the first page only.
                    if(currentAnime.episodes!!.toInt() != 1){
                        // Above ten episodes, the values of each page's slice are added, so page 2
                        // of 25 adds episodes 11 to 20.
                        if((currentAnime.episodes!!.toInt() > 10 && isNotEmpty())){
                            //If length of episodes is above 10
                            for (i in this) {
                                if(i > 0){
                                    this@EpisodesFragment.episodesArray.add(
                                        EpisodesModel(
                                            i.toString(),
                                            "${getString(R.string.Episodes)} $i",
                                            currentAnime.title
                                        )
                                    )
                                }
                            }
                        }else if ((currentAnime.episodes!!.toInt() <= 10 && isNotEmpty())) {
                            //If length of episodes is 10 or less
                            var x = 1
                            // For ten or fewer episodes, the slice contents are ignored and
                            // episodes 1..n are added at once. The page 1 slice is non-empty for
                            // any n of 1 or more, and page 2 starts at 11 and so is empty, so
                            // nothing is added twice.
                            while (x <= currentAnime.episodes!!.toInt()) {
                                if(x > 0){
                                    this@EpisodesFragment.episodesArray.add(
                                        EpisodesModel(
                                            x.toString(),
                                            "${getString(R.string.Episodes)} $x",
                                            currentAnime.title
                                        )
                                    )
                                }
                                x += 1
                            }
                        }
                    }else if (isNotEmpty()){
                        //If length of episodes is equal to 1
                        this@EpisodesFragment.episodesArray.add(
                            EpisodesModel(
                                "1",
                                "${getString(R.string.Episodes)} 1",
                                currentAnime.title
                            )
                        )

                    }
                }


        } else {
            //Episode Length Is Null
            textview2.visibility = View.VISIBLE
            // An unknown count leaves nothing to page through.
            loadmore.visibility = View.GONE
        }
        // Refreshes the grid after any append; the list keeps every earlier page.
        episodesViewAdapater.notifyDataSetChanged()

    }


}
