/*
 * Shows a carousel of anime fetched through RestFunctions.TvWorker using four filter values
 * (genre, type, rating, status) kept in cont, and lets a spin button scroll to a random entry.
 * Choosing a new genre, type or rating clears the list, resets offset to 0 and fetches again,
 * while the request counter drops replies that arrive after a newer request was sent. The "time"
 * preference decides whether a filter change is applied or the Subscription screen opens instead.
 * The advanced panel sets isPremiumFonction, and while it is set the spin button opens
 * Subscription instead of spinning.
 */
package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Adapters.DiscetViewAdapter
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.Subscription
import com.skydoves.powerspinner.PowerSpinnerView
import com.yarolegovich.discretescrollview.DiscreteScrollView
import kotlin.jvm.JvmStatic

class Rolling : Fragment() {


    private lateinit var unityAdsManager:UnityAdsManager
    private lateinit var spin:CircularProgressButton
    private lateinit var plusView:LinearLayout
    private lateinit var filterSpinner_genres:PowerSpinnerView
    private lateinit var simpleR:RadioButton
    private lateinit var advanceP:RadioButton
    private lateinit var progressBar:ProgressBar
    private lateinit var viewAdapter:DiscetViewAdapter
    private lateinit var scrollView:DiscreteScrollView
    private lateinit var divider:View
    /**
     * The list handed to the adapter; it is only cleared and appended to, never reassigned.
     */
    private val animeArray: ArrayList<AnimeModel> = ArrayList();
    var isPremiumFonction:Boolean =false;
    private var service =  RestFunctions();
    private var offset=0;
    private var genre_value = "Action"
    private var types_value="Tv"
    private var rating_value = "7"
    private var status_value = "False"
    /**
     * Positional filter slots sent to TvWorker: index 0 genre, 1 type, 2 rating, 3 status; the
     * listeners below write only slots 0 to 2, so status keeps its default.
     */
    private var cont = ArrayList<String>()
    // Counts the requests sent; a reply to any but the latest (sent before a filter change) is dropped.
    private var requests = 0



    /**
     * Press counter for the interstitial ad; starting at 1 means the first ad comes on the third
     * press, and every fourth press after that.
     */
    private var counter:Int=1;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_rolling, container, false)


        unityAdsManager = UnityAdsManager();
        filterSpinner_genres = v.findViewById(R.id.spinnerRoll_genres);
        val spinner_type: PowerSpinnerView = v.findViewById(R.id.spinnerRoll_type);
        val spinner_rating: PowerSpinnerView = v.findViewById(R.id.spinnerRoll_rating);
        simpleR = v.findViewById<RadioButton>(R.id.simpleR_roll);
        advanceP = v.findViewById<RadioButton>(R.id.advanceP_roll);
        plusView = v.findViewById(R.id.spinner_roll);
        viewAdapter = DiscetViewAdapter(animeArray)
        progressBar = v.findViewById(R.id.rollingPrg)
        scrollView = v.findViewById<DiscreteScrollView>(R.id.picker)
        scrollView.adapter = viewAdapter
        scrollView.setOverScrollEnabled(false)
        spin = v.findViewById(R.id.roll_btn)
        divider = v.findViewById(R.id.divider)

        // A recreated view fills the filter slots anew and starts from an empty carousel.
        cont.clear()
        animeArray.clear()
        cont.addAll(listOf<String>(genre_value,types_value,rating_value,status_value))
        // Initial load with the default filters, before any listener exists.
        DisplayAnimeRec(offset.toString(),cont)

        // A null or nonzero "time" preference applies the filter; exactly 0 opens Subscription and
        // leaves cont and the list untouched. The type and rating listeners follow the same rule
        // for slots 1 and 2.
        filterSpinner_genres.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            val time = Perf(requireActivity()).getPrefInt("time")
            if (time == null || time != 0) {
                animeArray.clear();
                // Clearing the list and resetting offset before fetching means the new filter's
                // results replace the old ones instead of being appended to them.
                cont[0] = newText
                offset = 0;
                DisplayAnimeRec(offset.toString(),cont)
            }
            else
            {
                startActivity(Intent(requireContext(),Subscription::class.java))
            }

        }

        spinner_type.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->

            val time = Perf(requireActivity()).getPrefInt("time")
            if (time == null || time != 0) {
                animeArray.clear();
                cont[1] = newText
                offset = 0;
                DisplayAnimeRec(offset.toString(),cont)
            }
            else
            {
                startActivity(Intent(requireContext(),Subscription::class.java))
            }


        }

        spinner_rating.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newText ->
            val time = Perf(requireActivity()).getPrefInt("time")
            if (time == null || time != 0) {
                animeArray.clear();
                cont[2] = newText
                offset = 0;
                DisplayAnimeRec(offset.toString(),cont)
            }
            else
            {
                startActivity(Intent(requireContext(),Subscription::class.java))
            }

        }


        simpleR.setOnClickListener{
            hideAdvanceView();

        }


        advanceP.setOnClickListener{
            showAdvanceView();
        }

        // Trace: counter goes 1 to 2, then 3, then 4, which shows the ad and resets it to 0; the
        // next ad comes when it reaches 4 again.
        spin.setOnClickListener{
            counter++;
            if(counter%4 == 0)
            {
                unityAdsManager.DisplayInterstitialAd(requireActivity())
                counter = 0;
            }
            // The ad check runs first, so a press that opens Subscription still counts toward the
            // next ad.
            if(!isPremiumFonction){
                restart()
            }
            else{
                requireActivity().startActivity(Intent(requireContext(),Subscription::class.java))
            }
        }

        return v
    }

    private fun showAdvanceView(){

        val time = Perf(requireActivity()).getPrefInt("time")
        // When "time" is exactly 1, the flag is not set here and keeps its current value; only
        // hideAdvanceView clears it.
        if (time == null || time != 1) {
            isPremiumFonction = true;
        }

        plusView.visibility = View.VISIBLE;
    }

    private fun hideAdvanceView(){

        isPremiumFonction = false;

        plusView.visibility = View.GONE;
    }

    private fun restart(){
        val lastIndex = animeArray.size-1
        // the random range starts at 1, so at least two items are needed
        if(animeArray.isNotEmpty() && lastIndex >= 1) {

            // With 5 items, lastIndex is 4 and the target is drawn from 1..4, so position 0 is
            // never picked.
            scrollView.smoothScrollToPosition((1..lastIndex).random());
            spin.text = getString(R.string.spin_again);

        }
    }

    private fun DisplayAnimeRec(offset:String, list: ArrayList<String>){
       // Each call takes the next number; the callback compares it with the latest value to tell
       // whether a newer request has replaced this one.
       val request = ++requests
       service.TvWorker(offset, progressBar, list){
            if (request != requests) return@TvWorker
            it?.let {
                animeArray.addAll(it)

                // The spin button and divider appear only once a non-null result has arrived; a
                // null reply leaves them as they were.
                spin.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
           }
           // The refresh and layout animation run even when the reply is null, so a list cleared
           // by a filter change is redrawn as empty.
           viewAdapter.notifyDataSetChanged();
           scrollView.scheduleLayoutAnimation();

        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Rolling().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
