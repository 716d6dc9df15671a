/*
 * Shows the characters of one anime in a three-column grid. onCreateView builds a RecyclerView
 * whose adapter wraps charsList. It then reads the AnimeModel stored under "anime" in the hosting
 * activity's intent extras and passes its malID to DisplayChars. DisplayChars asks RestFunctions
 * for the related characters, handing it the progress bar. The callback either refills charsList
 * or reveals the error text, then refreshes the adapter.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Adapters.CharsViewAdapter
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Services.RestFunctions

/**
 * A simple [Fragment] subclass.
 * Use the [AnimeChars.newInstance] factory method to
 * create an instance of this fragment.
 */
class AnimeChars : Fragment() {
    /**
     * The adapter holds this same list instance, so it is changed in place and never reassigned;
     * the adapter sees changes once notified.
     */
    private var charsList: ArrayList<Chars> = ArrayList()
    private lateinit var charsAdapater: CharsViewAdapter
    private lateinit var progressBar: ProgressBar

    private lateinit var texterror : TextView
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
        val view = inflater.inflate(R.layout.fragment_anime_chars, container, false)
        val recyclerview = view.findViewById<RecyclerView>(R.id.animechars_recycler)
        charsAdapater = CharsViewAdapter(charsList)
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context,3)
        texterror= view.findViewById(R.id.texterror4)
        progressBar = view.findViewById(R.id.animecharsPrg)
        recyclerview.layoutManager = mLayoutManager

        recyclerview.addItemDecoration(GridItemDecoration(0, 3))
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.adapter = charsAdapater
        // Precondition: the hosting activity must have been started with extras holding an
        // AnimeModel under "anime". Otherwise the !! or the cast throws.
        val bundle = requireActivity().intent.extras!!
        val animeModel = bundle.getSerializable("anime",AnimeModel::class.java) as AnimeModel
        DisplayChars(animeModel.malID)
        return view
    }

    private fun DisplayChars(mal_id:String){

        // The callback gets the character list, or null.
        RestFunctions().getRelatedChars(mal_id,progressBar){
            if(it!=null){
                charsList.clear()
                // A non-null result replaces the list entirely, so characters from an earlier call
                // do not pile up.
                charsList.addAll(it)
            }else{
                // On null, the previous contents stay in place, and the error text is only made
                // visible, never hidden here.
                texterror.visibility = View.VISIBLE
            }
            // Runs in both cases, so the grid always reflects charsList after a response.
            charsAdapater.notifyDataSetChanged()
        }
        }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AnimeChars.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AnimeChars().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
