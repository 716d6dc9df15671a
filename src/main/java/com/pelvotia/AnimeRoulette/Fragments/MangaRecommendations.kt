/*
 * Shows a three-column grid of manga recommendations for one manga. That manga is read from the
 * host activity under the key "manga". onCreateView wires the grid to recArray and reads the
 * manga. It then calls loadMangaRec, which uses the manga's genre, type and score to ask for
 * recommendations. A non-null result hides the progress bar and replaces the grid's contents. The
 * manga must be read before loadMangaRec runs, because that method reads the lateinit field.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.MangaAdapater
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.R

class MangaRecommendations : Fragment() {


    /// Init
    private val recArray=ArrayList<MangaModel>()
    /**
     * Assigned in onCreateView just before loadMangaRec. Reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var manga :MangaModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var recAdapter: MangaAdapater
    private lateinit var prg: ProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //// Init
        val view= inflater!!.inflate(R.layout.fragment_manga_recommendations, container, false)
        recyclerView=view.findViewById(R.id.rec_view_manga)
        // The adapter gets recArray itself, so later changes to that list show up after a notify
        // call.
        recAdapter= MangaAdapater(recArray)
        prg=view.findViewById(R.id.rec_Prg_manga)
        recyclerView.layoutManager=GridLayoutManager(requireContext(),3)
        recyclerView.addItemDecoration(GridItemDecoration(0,3))
        recyclerView.adapter=recAdapter



        // The cast fails with an exception if the lookup returns null or an object of another
        // type.
        manga=Init().getSerializable(requireActivity(),"manga",MangaModel::class.java) as MangaModel

        loadMangaRec()


        return view
    }
    private fun loadMangaRec(){
        val Rest=RestFunctions()
        // After this default, score can no longer be null. The check below can then skip the
        // request only for a missing genre or type.
        if (manga.score==null)
        {
            manga.score="5"
        }
        if (manga.genre!=null&&manga.type!=null&&manga.score!=null)
        {
            Rest.MangaRecWorker(manga.genre!!,manga.type!!,manga.score!!)
            {
                // On a null result the progress bar stays visible and the grid keeps what it had.
                if (it!=null)
                {
                    prg.visibility=View.GONE
                    // Results replace what recArray holds, the same list the adapter was built
                    // with, so notifyDataSetChanged is enough to redraw.
                    recArray.clear()
                    recArray.addAll(it)
                    recAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both parameters are ignored, and the arguments Bundle stays empty.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MangaRecommendations().apply {
                    arguments = Bundle().apply {

                    }
                }
    }
}
