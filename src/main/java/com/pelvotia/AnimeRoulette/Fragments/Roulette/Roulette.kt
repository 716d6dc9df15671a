/*
 * Shows a random-anime picker: the user picks filters, taps spin, and the matching anime appears
 * in a card that opens a detail screen. The three mode radio buttons show or hide filter panels
 * and reset hidden filters. Each spinner and the slider write a string field, where "ANY" means no
 * filter, and executeService sends those fields to RestFunctions.rouletteWorker. Its callback
 * fills the card through initFrame and stores animeModel, which startIntent later passes to
 * AnimeInfo. The spin click also counts taps to show an interstitial ad, and goes to Subscription
 * instead of querying when isPremiumFonction is set.
 */
package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.Subscription
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.google.android.material.slider.RangeSlider
import com.skydoves.powerspinner.PowerSpinnerView

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
class Roulette : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * The three mode buttons: simple, advanced (episode range) and advanced plus (episode range,
     * stream, studio and the extended type list).
     */
    private lateinit var simpleR: RadioButton
    private lateinit var advanceR: RadioButton
    private lateinit var advanceP:RadioButton

    /**
     * These two panels are always toggled together, so only one type spinner is visible at a time.
     */
    private lateinit var advanceTypesView: LinearLayout
    private lateinit var baiscTypesView: LinearLayout

    private lateinit var episodesTextView:LinearLayout
    private lateinit var statusTextView:LinearLayout
    private lateinit var levelsTextView:LinearLayout
    private lateinit var genres: PowerSpinnerView
    private lateinit var types: PowerSpinnerView
    private lateinit var mal: PowerSpinnerView
    private lateinit var spin: CircularProgressButton
    private lateinit var relativeLayout: RelativeLayout
    private lateinit var textTitle: TextView
    private lateinit var score: TextView
    private lateinit var poster: ImageView
    private lateinit var type_spin: TextView
    private lateinit var desc_spin: TextView
    private lateinit var genre_spin: TextView
    private lateinit var epi_spin: TextView
    private lateinit var streamSping:PowerSpinnerView
    private lateinit var studioSpiner:PowerSpinnerView
    private lateinit var animeModel: AnimeModel
    private lateinit var silder: RangeSlider
    /**
     * When true, the spin button opens Subscription instead of calling executeService. Only
     * showAdvancePlus sets it, and hideAdvancePlus clears it.
     */
    var isPremiumFonction =false
    private lateinit var want_watch: Button
    private var mContext: Context? = null
    /**
     * The values sent to rouletteWorker. "ANY" is the no-filter value, and episodes holds
     * "min,max".
     */
    var mal_value = "ANY"
    var genre_value = "ANY"
    var type_value = "ANY"
    var episodes = "ANY"
    var stream = "ANY"
    var studio = "ANY"
    /**
     * Counts spin taps for the interstitial ad cadence.
     */
    private var counter = 1

    private lateinit var unityAdsManager:UnityAdsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        requireActivity().title = getString(R.string.app_name)
        unityAdsManager = UnityAdsManager()
        val view = inflater.inflate(R.layout.fragment_roulette, container, false)
        simpleR = view.findViewById(R.id.simpleR)
        advanceR =view.findViewById(R.id.advanceR)
        advanceP =view.findViewById(R.id.advanceP)

        episodesTextView = view.findViewById(R.id.advanceSeekbar)

        statusTextView = view.findViewById(R.id.advanceStatus)
        levelsTextView = view.findViewById(R.id.advanceLevels)

        advanceTypesView = view.findViewById(R.id.layout_types_plus)
        baiscTypesView = view.findViewById(R.id.basicTypesView)

        genres = view.findViewById(R.id.spinnerGenres)
        types = view.findViewById(R.id.spinnertypes)
        mal = view.findViewById(R.id.spinnerMAL)

        streamSping = view.findViewById(R.id.spinnerStatusRoulette)
        studioSpiner =  view.findViewById(R.id.spinnerLevelsRoulette)

        silder = view.findViewById(R.id.seekBar)

        spin = view.findViewById(R.id.spin_btn)
        spin.setOnClickListener(listen)

        relativeLayout = view.findViewById(R.id.anime_info_roulette)
        // Stays hidden until initFrame shows a result.
        relativeLayout.visibility = View.INVISIBLE
        textTitle = view.findViewById(R.id.title_spin)
        score = view.findViewById(R.id.score_roulette)
        desc_spin = view.findViewById(R.id.desc_spin)
        poster = view.findViewById(R.id.poster)
        type_spin = view.findViewById(R.id.type_roulette)
        want_watch = view.findViewById(R.id.want_watch)
        want_watch.setOnClickListener(listen)

        relativeLayout.setOnClickListener(listen)
        // The "Any …" spinner labels are turned into "ANY". Every other label is sent as it
        // appears.
        genres.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            genre_value = if (newItem == "Any genre") "ANY" else newItem
        }
        types.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            type_value = if (newItem == "Any type") "ANY" else newItem
        }

        // Writes the same type_value as the basic spinner, so whichever spinner was changed last
        // decides the type.
        val typesplusSpiner = view.findViewById<PowerSpinnerView>(R.id.spinnertypesplus)
        typesplusSpiner.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            type_value = if (newItem == "Any type") "ANY" else newItem

        }

        mal.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            mal_value = if (newItem == "Any Rating") "ANY" else newItem
        }
        // Stream and studio have no "Any" label mapping. Only hideAdvancePlus puts them back to
        // "ANY".
        streamSping.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            stream = newItem
        }
        studioSpiner.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            studio = newItem
        }
        // Slider values are Floats, so a range of 2 to 12 gives episodes = "2.0,12.0".
        silder.addOnChangeListener { slider, _, _ ->
            val min = slider.values[0]
            val max = slider.values[1]
            episodes = "$min,$max"
        }

        // Simple mode resets both the episode range and the plus-only filters, so hidden controls
        // add no filters.
        simpleR.setOnClickListener{
            hideAdvanceView()
            hideAdvancePlus()
        }


        advanceR.setOnClickListener{
            showAdvanceView()
            hideAdvancePlus()
        }

        advanceP.setOnClickListener{
            showAdvanceView()
            showAdvancePlus()
        }

        return view
    }

    private fun showAdvanceView(){
        episodesTextView.visibility = View.VISIBLE
    }
    /**
     * Resetting the slider as well keeps it in step with "0,30" when it is shown again.
     */
    private fun hideAdvanceView(){
        episodes = "0,30"
        silder.setValues(0F,30F)
        episodesTextView.visibility = View.GONE
    }

    private fun showAdvancePlus(){
        // isPremiumFonction is false only when the "time" preference is 1. A missing or different
        // value makes spin open Subscription.
        val u = Perf(requireActivity()).getPrefInt("time")
        isPremiumFonction = u == null || u != 1

        statusTextView.visibility = View.VISIBLE
        levelsTextView.visibility = View.VISIBLE
        advanceTypesView.visibility = View.VISIBLE
        baiscTypesView.visibility = View.GONE
    }

    private fun hideAdvancePlus(){
        isPremiumFonction = false;

        // Index -1 clears the spinner's shown choice, and the field is reset so the hidden filter
        // stops applying.
        streamSping.notifyItemSelected(-1,"")
        stream = "ANY"

        studioSpiner.notifyItemSelected(-1,"")
        studio = "ANY"

        statusTextView.visibility = View.GONE
        levelsTextView.visibility = View.GONE
        advanceTypesView.visibility = View.GONE

        baiscTypesView.visibility = View.VISIBLE
    }

    /**
     * One shared listener for the spin button, the want-to-watch button and the result card,
     * chosen by view id.
     */
    val listen: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.spin_btn -> {
                // Show an interstitial ad every few spins
                counter++
                if (counter % 5 == 0) {
                    unityAdsManager.DisplayInterstitialAd(requireActivity())
                    counter = 0
                }

                // The ad call and the counter run before this check, so premium-gated taps still
                // count toward ads.
                if (!isPremiumFonction) executeService() else
                    requireActivity().startActivity(
                        Intent(
                            requireContext(),
                            Subscription::class.java
                        )
                    )

            }
            R.id.want_watch -> {
                startIntent()
            }
            R.id.anime_info_roulette -> {
                startIntent()
            }
        }
    }



    /**
     * Maps the English type labels to Arabic. Any other type gives an empty string, so the type
     * line is blank.
     */
    private fun Translation(type: String): String {
        return when (type) {
            "Movie" -> {
                "فيلم"
            }
            "OVA" -> {
                "أوفا"
            }
            "TV" -> {
                "تلفزيون"
            }
            else -> {
                ""
            }
        }
    }


    private fun initFrame(anime: AnimeModel) {
        relativeLayout.visibility = View.VISIBLE
        textTitle.text = anime.title
        score.text = anime.score
        desc_spin.text = anime.synopsis
        // In Arabic the type is translated, and anime.type is asserted non-null here. Other
        // languages show the raw value, so null is allowed there.
        if (Lingver.getInstance().getLanguage() == "ar")
            type_spin.text = Translation(anime.type!!)
        else
            type_spin.text = anime.type
        // A new PicassoWorker is made for each result to load the poster from anime.imageURL.
        val worker = PicassoWorker()
        worker.ImageLoader(poster, anime.imageURL)
    }

    /**
     * Sends the current animeModel and the stored "user" object to AnimeInfo. animeModel is
     * assigned only after a successful spin.
     */
    private fun startIntent() {
        val intent = Intent(context, AnimeInfo::class.java)
        intent.putExtra("anime", animeModel)
        val perf = Perf(requireActivity())
        val user = perf.getPrefObj("user")
        intent.putExtra("user", user)
        startActivity(intent)
    }


    /**
     * The spin button is passed into rouletteWorker along with the filters. The callback stops its
     * progress animation with revertAnimation.
     */
    fun executeService() {
        val functions = RestFunctions()
        functions.rouletteWorker(
            genre_value,
            type_value,
            mal_value,
            episodes,
            stream,
            studio ,
            spin
        ) { result ->
            if (result != null) {
                // A result with an empty malID means no anime matched the filters, so the card is
                // left unchanged and a no_data toast appears.
                if (result.malID!!.isNotEmpty()) {
                    spin.revertAnimation()
                    initFrame(result)
                    animeModel = result
                } else {
                    spin.revertAnimation()
                    // The callback can arrive after the fragment is detached, and requireContext
                    // would throw then, so the toast is guarded by isAdded.
                    if (isAdded) Toast.makeText(
                        requireContext(),
                        requireContext().getString(R.string.no_data),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // A null result is shown as a generic unknownError toast.
                if (isAdded) Toast.makeText(
                    requireContext(),
                    requireContext().getString(R.string.unknownError),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * Sends the uri to the host through listener, and does nothing when the fragment is detached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Failing early here means listener can be used later with only a null check.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Roulette().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
