/*
 * Shows details for one anime. onCreateView binds the text fields, buttons and spinner, reads the
 * saved anime and user models through Init, and calls getAnime with the anime's malID. getAnime
 * asks RestFunctions for the record; its callback either fills the fields and reveals the
 * container, or hides the spinner and shows a connection error through Alert. When Lingver reports
 * Arabic, the genre text goes through Translate, which maps each English genre to the entry at the
 * same index in a parallel Arabic array. onAttach requires the host activity to implement
 * OnFragmentInteractionListener and keeps it until onDetach.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.ms.square.android.expandabletextview.ExpandableTextView
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [Overview.newInstance] factory method to
 * create an instance of this fragment.
 */
class Overview : Fragment() {
    private lateinit var overview_container: LinearLayout
    private lateinit var prg: ProgressBar
    private lateinit var synposis: ExpandableTextView
    private lateinit var genresTags: TextView
    private lateinit var Studio: TextView
    private lateinit var status_txt: TextView
    private lateinit var episode_txt: TextView
    private lateinit var rating: TextView
    private lateinit var scored: TextView
    private lateinit var pop: TextView
    private lateinit var source: TextView
    private lateinit var rate: Button
    private lateinit var recommend: Button
    /**
     * Nullable and not bound in onCreateView, so it stays null here.
     */
    private var edit: Button? = null


    /**
     * Host activity, set in onAttach and cleared in onDetach so a detached fragment holds no
     * reference to it.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_overview, container, false)
        overview_container = view.findViewById(R.id.overView_container)
        prg = view.findViewById(R.id.ovr_Prg)
        synposis = view.findViewById(R.id.overView_txt)
        genresTags = view.findViewById(R.id.genres_tags)
        Studio = view.findViewById(R.id.studio)
        status_txt = view.findViewById(R.id.anime_info_status)
        episode_txt = view.findViewById(R.id.anime_eps)
        rating = view.findViewById(R.id.anime_info_rating)
        scored = view.findViewById(R.id.anime_info_scored_by)
        pop = view.findViewById(R.id.anime_info_pop)
        source = view.findViewById(R.id.anime_info_source)
        recommend = view.findViewById(R.id.recommend_anime)
        rate = view.findViewById(R.id.rate_anime)

        val init = Init()
        val anime = init.getSerializable(requireActivity(), "anime", AnimeModel::class.java)
        val user = init.getSerializable(requireActivity(), "user", User::class.java)

        // The !! throws NullPointerException if no "anime" entry could be read.
        getAnime(anime!!.malID)

        return view
    }


    fun getAnime(mal_id: String) {
        // The callback may arrive after the fragment has left its activity, so views are filled
        // only while isAdded is true; a null result is treated as a failed request.
        RestFunctions().getAnime(mal_id) { theAnime ->
            if (theAnime != null) {
                if (isAdded) {
                    prg.visibility = View.GONE
                    overview_container.visibility = View.VISIBLE

                    synposis.text = (theAnime.synopsis)
                    val isoCode = Lingver.getInstance().getLanguage()
                    // Only Arabic maps genre names; every other language shows the text from the
                    // server unchanged.
                    if(isoCode == "ar") {
                        genresTags.text = Translate(theAnime.genre)
                    } else {
                        genresTags.text = theAnime.genre
                    }
                    Studio.text = (theAnime.studio)
                    status_txt.text = theAnime.status
                    episode_txt.text = theAnime.episodes
                    rating.text = theAnime.rating
                    scored.text = theAnime.scored_by
                    pop.text = theAnime.popularity
                    source.text = theAnime.source
                }

            } else {
                prg.visibility = View.GONE
                // Alert needs a live activity, so the dialog is skipped once the fragment is
                // detached or the activity is finishing.
                if (isAdded && !requireActivity().isFinishing) {
                    val alert = Alert()
                    alert.connectionError(
                        requireActivity(),
                        getString(R.string.error),
                        getString(R.string.noConnection)
                    )
                }
            }
        }

    }

    /**
     * The output follows the order of R.array.genres, not the input, so both arrays must be
     * aligned by index. Example: "Action,Drama" with genres [Action, Comedy, Drama] yields Arabic
     * entries 0 and 2, printed by List.toString as "[x, y]".
     */
    private fun Translate(text: String?): String {
        text?.let { text ->
            if (text.isNotEmpty()) {
                // Parts are compared exactly with no trimming, so a space after a comma prevents a
                // match. Unmatched parts are dropped, and a genre repeated in the input is added
                // once per occurrence.
                val oldGenres = text.split(",")
                val engGenre = resources.getStringArray(R.array.genres)
                val arGenre = resources.getStringArray(R.array.arabic_genres)
                val finalGenres: MutableList<String> = mutableListOf()

                for (a in engGenre.indices) {
                    for (k in oldGenres.indices) {
                        if (engGenre[a] == oldGenres[k]) {
                            finalGenres.add(arGenre[a])
                        }
                    }
                }

                return finalGenres.toString()
            }
        }

        // Null or empty input falls through to this fixed fallback text.
        return "غير معروف"
    }

    /**
     * Forwards uri to the host and does nothing while detached, because listener is then null.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that lacks the interface fails at attach time with RuntimeException, not later on
        // first use.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Both parameters are ignored and the argument bundle is left empty.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Overview().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
