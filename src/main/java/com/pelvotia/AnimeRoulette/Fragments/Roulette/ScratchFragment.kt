package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Classes.ScratchImageView
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.Subscription
import com.skydoves.powerspinner.PowerSpinnerView

class ScratchFragment : Fragment() {
    // counts refresh presses to show an ad every few presses
    private var counter = 1
    private lateinit var advanceP: RadioButton
    private lateinit var simpleR: RadioButton

    private lateinit var plusView: LinearLayout
    private var mAdIsLoading = false
    var isPremiumFonction = false
    private var offset = 0

    private lateinit var filterSpinner_genres: PowerSpinnerView
    private lateinit var progressBar: ProgressBar
    private val animeArray = ArrayList<AnimeModel>()
    private lateinit var cardview: CardView
    private var service = RestFunctions()
    private lateinit var buttonRefresh: Button
    private lateinit var buttonOpen: Button
    private lateinit var scratchView: ScratchImageView
    private  lateinit var unityAdsManager: UnityAdsManager

    private var genre_value = "Action"
    private var types_value = "Tv"
    private var rating_value = "7"
    private var status_value = "Finished Airing"

    // used to call the send value function
    private var cont = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_scratch, container, false)
        unityAdsManager = UnityAdsManager()
        // filter spinners
        filterSpinner_genres = view.findViewById(R.id.spinnerScratch_genres)
        val filterSpinner_type = view.findViewById<PowerSpinnerView>(R.id.spinnerScratch_type)
        val filterSpinner_rating = view.findViewById<PowerSpinnerView>(R.id.spinnerScratch_rating)

        //switch between simple and advance parameters view
        simpleR = view.findViewById(R.id.simpleR_scratch)
        advanceP = view.findViewById(R.id.advanceP_scratch)
        plusView = view.findViewById(R.id.spinner_scratch)

        // result components
        progressBar = view.findViewById(R.id.ScratchPrg)
        buttonOpen = view.findViewById(R.id.open_btn)
        buttonRefresh = view.findViewById(R.id.btn_retry)


        //cards
        scratchView = view.findViewById(R.id.scratch_image)
        cardview = view.findViewById(R.id.card_view)

        // Hide all the components till tha call of request data
        scratchView.visibility = View.INVISIBLE
        cardview.visibility = View.INVISIBLE


        // Bind the filter argument to a variable; a recreated view fills the slots anew
        cont.clear()
        cont.add(genre_value)
        cont.add(types_value)
        cont.add(rating_value)
        cont.add(status_value)


        // Detect the selection of the item of the spinner
        filterSpinner_genres.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            // Check if the user is a free or premium user
            val permission = Perf(requireActivity()).getPrefInt("time")
            // A stored "time" of 0 sends the user to Subscription and leaves the filter unchanged;
            // null or any other value applies it.
            if (permission == null || permission != 0) {
                // Changing a filter only clears the current pick and resets the offset; the new
                // filter is used on the next refresh, not fetched here.
                animeArray.clear()
                cont[0] = newItem
                offset = 0
            } else {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }

        }
        filterSpinner_type.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            // Check if the user is a free or premium user
            val permission = Perf(requireActivity()).getPrefInt("time")
            if (permission == null || permission != 0) {
                animeArray.clear()
                cont[1] = newItem
                offset = 0
            } else {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }

        }
        filterSpinner_rating.setOnSpinnerItemSelectedListener<String> { _, _, _, newItem ->
            // Check if the user is a free or premium user
            val permission = Perf(requireActivity()).getPrefInt("time")
            if (permission == null || permission != 0) {
                animeArray.clear()
                cont[2] = newItem
                offset = 0
            } else {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }

        }


        //select the radio button to hide and show the advance setting view
        simpleR.setOnClickListener {
            hideAdvanceView()
        }
        advanceP.setOnClickListener {
            showAdvanceView()
        }

        // First time - Display an anime and call the data
        DisplayAnimeRec(offset.toString(), cont)

        //Select a new anime
        buttonRefresh.setOnClickListener {
            // show an interstitial ad every few presses
            counter++
            if (counter % 4 == 0) {
                // The counter starts at 1 and resets to 0 after an ad, so the first ad comes on
                // the 3rd press (1→2→3→4) and every 4th press after that (0→1→2→3→4).
                unityAdsManager.DisplayInterstitialAd(requireActivity())
                counter = 0
            }
            // While isPremiumFonction is set, refresh opens Subscription instead of loading a new
            // anime, though the ad counter still advances.
            if (isPremiumFonction) {
                // redirection to the subcription screen
                requireActivity().startActivity(Intent(requireContext(), Subscription::class.java))
            } else {
                restart()
            }
        }

        scratchView.setRevealListener(object: ScratchImageView.IRevealListener {
            override fun onRevealed(tv: ScratchImageView?) {
            }

            override fun onRevealPercentChangedListener(siv: ScratchImageView?, percent: Float) {
                // if reveal percent is at least 0.5 (50%) then show all the components
                if (percent >= 0.5) {


                    // Refresh and open stay hidden until at least half the image is scratched off.
                    buttonRefresh.visibility = View.VISIBLE
                    buttonOpen.visibility = View.VISIBLE
                    // This runs on every percent change past 50%, but setOnClickListener replaces
                    // the previous listener, so only one stays attached.
                    buttonOpen.setOnClickListener {
                        val intent = Intent(
                            context,
                            AnimeInfo::class.java
                        )
                        // get the user from the preferences
                        val user = Perf(context as Activity).getPrefObj("user")

                        //pass the user object to the new activity
                        if (animeArray.isNotEmpty()) {
                            // Only the first anime of the latest response is ever opened.
                            intent.putExtra("anime", animeArray[0])
                            intent.putExtra("user", user)
                            requireActivity().startActivity(intent)
                        } else {
                            // The toast needs a context, so it is skipped once the fragment is
                            // detached.
                            if (isAdded) {
                                Toast.makeText(requireContext(), requireContext().getString(R.string.no_data), Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                }

            }


        })



        return view
    }

    //set isPremiumFonction & change the visibility of the view (the plus sign)
    private fun showAdvanceView(){
        // Check if the user is a free or premium user
        val permission = Perf(requireActivity()).getPrefInt("time")
        // isPremiumFonction is set unless "time" is exactly 1, and only hideAdvanceView clears it
        // again.
        if (permission == null || permission != 1) {
            isPremiumFonction = true
        }

        plusView.visibility = View.VISIBLE
    }
    private fun hideAdvanceView(){
        isPremiumFonction = false
        plusView.visibility = View.GONE
    }

    // get data and display the first anime of the response
    private fun DisplayAnimeRec(offset : String , cont: ArrayList<String>){

        service.TvScratchWorker(offset,progressBar,cont) { response ->
            if (response != null) {

                // Clear all the elements to add the first index on the list with the value of the response
                animeArray.clear()
                // Show all the components
                cardview.visibility =View.VISIBLE
                scratchView.visibility = View.VISIBLE

                // Use picasso library to show the image in the screen taking in consideration the url response
                val picass = PicassoWorker()
                picass.ImageLoader(scratchView,response[0].imageURL)
                animeArray.add(response[0])
            }

        }



    }
    private fun restart(){
        // The scratch layer is repainted before the request so the new image is loaded under a
        // covered card.
        scratchView.repaint()
        // to offset the returned value
        DisplayAnimeRec(offset.toString(),cont)

        // To Hide all the components of the activity
        buttonRefresh.visibility =View.INVISIBLE
        buttonOpen.visibility = View.INVISIBLE
    }



    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ScratchFragment().apply {
                arguments = Bundle()
            }
    }
}
