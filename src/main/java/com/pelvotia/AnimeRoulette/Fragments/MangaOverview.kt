/*
 * Shows a manga's details in a fragment. onCreateView binds the text views, reads the serialized
 * manga from the activity's extras and passes its malID to getManga. getManga asks RestFunctions
 * for the manga, and its callback either fills the views and swaps the progress bar for the
 * details container or, on a null result, hides the progress bar and shows a connection alert.
 * When the app language is Arabic, the comma-separated genre text is mapped through Translate to
 * Arabic genre names.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.ms.square.android.expandabletextview.ExpandableTextView

class MangaOverview : Fragment() {
    private lateinit var overview_container:LinearLayout
    private lateinit var prg:ProgressBar
    private lateinit var synposis:ExpandableTextView
    private lateinit var genresTags:TextView
    private lateinit var chapters:TextView
    private lateinit var status_txt:TextView
    private lateinit var volumes:TextView
    private lateinit var scored:TextView
    private lateinit var pop:TextView
    private lateinit var date:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val thisView =  inflater.inflate(R.layout.fragment_manga_overview, container, false)

        overview_container = thisView.findViewById(R.id.overView_container_manga)
        prg = thisView.findViewById(R.id.ovrmanga_Prg)
        synposis = thisView.findViewById(R.id.overView_txt_manga)
        genresTags = thisView.findViewById(R.id.genres_tags_manga)
        chapters = thisView.findViewById(R.id.chapters)
        status_txt = thisView.findViewById(R.id.manga_info_status)
        volumes = thisView.findViewById(R.id.manga_vol)
        scored = thisView.findViewById(R.id.manga_info_scored_by)
        pop = thisView.findViewById(R.id.manga_info_pop)
        date = thisView.findViewById(R.id.manga_info_date)

        // The non-null cast throws if there is no "manga" extra.
        getManga((Init().getSerializable(requireActivity(),"manga",MangaModel::class.java) as MangaModel).malID)

        return thisView
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MangaOverview().apply {
                arguments = Bundle().apply {

                }
            }
    }

    //Get Manga Info
    fun getManga(mal_id:String){
        // Views are filled only while isAdded holds, so a result that arrives when the fragment is
        // not attached is dropped.
        RestFunctions().getManga(mal_id){ result ->
            if(result != null){
                if(isAdded){
                    prg.visibility = View.GONE
                    overview_container.visibility = View.VISIBLE
                    synposis!!.text = result.synopsis
                    // Only the language code "ar" selects translated genres; every other language
                    // shows the genre text as received.
                    if(Lingver.getInstance().getLanguage().equals("ar")) { genresTags!!.text = Translate(result.genre) } else { genresTags!!.text = result.genre }
                    chapters!!.text = result.chapters
                    status_txt!!.text = result.status
                    volumes!!.text = result.volumes
                    scored!!.text = result.scored_by
                    pop!!.text = result.popularity
                    date!!.text = result.date
                }

            }else{
                prg.visibility = View.GONE
                //Show Error
                if(isAdded && !requireActivity().isFinishing){
                    Alert().connectionError(requireActivity(),getString(R.string.error),getString(R.string.noConnection))
                }

            }

        }
    }

    /**
     * Maps each genre in a comma-separated list to the entry at the same index of
     * R.array.arabic_genres, so that array must stay index-aligned with R.array.genres. Null or
     * empty input returns a fixed Arabic fallback text.
     */
    private fun Translate(default_list:String?):String{
        if(!default_list.isNullOrEmpty() && default_list.isNotEmpty()){
            val tagsDefault = default_list.split(",")
            val defaultTags= resources.getStringArray(R.array.genres)
            val arabicTags= resources.getStringArray(R.array.arabic_genres)
            val tagsArabic = ArrayList<String>()
            // The output follows the order of R.array.genres, not the order of the input. Matching
            // is exact string equality, so a split tag with a leading space, such as " Comedy", is
            // not found, and a tag listed twice in the input is added twice.
            for (i in defaultTags.indices){
                for (j in tagsDefault.indices){
                    if(defaultTags[i] == tagsDefault[j]){
                        tagsArabic.add(arabicTags[i])
                    }
                }
            }
            // ArrayList.toString gives bracketed text, such as "[a, b]".
            return tagsArabic.toString()
        }
        return "غير معروف"
    }

}
