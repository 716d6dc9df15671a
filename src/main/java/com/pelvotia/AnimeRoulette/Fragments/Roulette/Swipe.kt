/*
 * Shows a swipeable stack of anime cards, filled page by page from RestFunctions.TvWorker using
 * the four filter values in cont and a numeric offset. Picking an item in a spinner replaces one
 * filter slot, empties the stack and fetches again from offset 0, but only when the stored "time"
 * preference is not 0; otherwise the Subscription screen opens instead. onCardAppeared records the
 * top card so that onCardSwiped can hand it to AnimeInfo. Every swipe calls restart(), which
 * advances the offset and fetches again once the last card is gone. onCreateView must run before
 * any callback, since it sets the lateinit views, adapter and layout manager.
 */
package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.Classes.Adapters.SwipeViewAdapater
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.Subscription
import com.pelvotia.AnimeRoulette.User.Model.User
import com.skydoves.powerspinner.PowerSpinnerView
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.SwipeableMethod

class Swipe : Fragment(), CardStackListener {

    /**
     * Cleared and refilled in place, never reassigned; the adapter is built from this same list.
     */
    private val animeArray = ArrayList<AnimeModel>()
    /**
     * Set by onCardAppeared and read by onCardSwiped, so a swipe before any card has appeared
     * would throw on the uninitialised lateinit.
     */
    private lateinit var displayedAnime : AnimeModel
    private lateinit var viewAdapter: SwipeViewAdapater
    private lateinit var layoutManager: CardStackLayoutManager
    var isPremiumFonction = false
    private var mAdIsLoading = false
    private var service = RestFunctions()
    private var genre_value = "Action"
    private var types_value = "Tv"
    private var rating_value = "6"
    private var status_value = "False"
    private var cont = ArrayList<String>()
    // Counts the requests sent; a reply to any but the latest (sent before a filter change) is dropped.
    private var requests = 0
    /**
     * Start index for the next fetch. It is reset to 0 on each filter change, advanced by 20 in
     * restart(), and sent to the service as a string.
     */
    private var offset: Int = 0
    private var counter : Int = 1
    private var scrollListener: RecyclerView.OnScrollListener? = null

    //Layout
    private lateinit var simpleR : RadioButton
    private lateinit var advanceP : RadioButton
    private lateinit var progressBar : ProgressBar
    private lateinit var filterSpinner_genres : PowerSpinnerView
    private lateinit var plusView : LinearLayout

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
        val rootView = inflater.inflate(R.layout.fragment_swipe, container, false)
        filterSpinner_genres = rootView.findViewById(R.id.spinnerSwipe_genres)
        val filterSpinner_types = rootView.findViewById(R.id.spinnerSwipe_type) as PowerSpinnerView
        val filterSpinner_rating = rootView.findViewById(R.id.spinnerSwipe_rating) as PowerSpinnerView

        simpleR = rootView.findViewById(R.id.simpleR_Swipe)
        advanceP = rootView.findViewById(R.id.advanceP_Swipe)
        plusView = rootView.findViewById(R.id.spinner_swipe)

        val swipeViewAd = rootView.findViewById(R.id.stack_view) as CardStackView

        viewAdapter = SwipeViewAdapater(animeArray)

        // The fragment is its own CardStackListener, so swipe and appear events come back to the
        // overrides below.
        layoutManager = CardStackLayoutManager(requireContext(), this)
        // Manual means cards move only when the user drags them, and the horizontal directions
        // limit which swipes complete.
        layoutManager.setSwipeableMethod(SwipeableMethod.Manual);
        layoutManager.setMaxDegree(20.0f);
        layoutManager.setDirections(Direction.HORIZONTAL);
        layoutManager.setCanScrollHorizontal(true);
        layoutManager.setCanScrollVertical(true);
        layoutManager.setOverlayInterpolator(LinearInterpolator());

        swipeViewAd.layoutManager = layoutManager
        swipeViewAd.adapter = viewAdapter
        // Change animations are turned off so that notifyDataSetChanged after a fetch rebinds
        // cards without a cross-fade.
        swipeViewAd.itemAnimator.apply {
            if (this is DefaultItemAnimator) {
                supportsChangeAnimations = false
            }
        }
        progressBar = rootView.findViewById(R.id.swipePrg)
        // Slot order is fixed: 0 genre, 1 type, 2 rating, 3 status. The spinner listeners and
        // restart() write to these indexes. A recreated view fills them anew and starts again from
        // an empty stack at offset 0.
        cont.clear()
        animeArray.clear()
        offset = 0
        cont.add(genre_value)
        cont.add(types_value)
        cont.add(rating_value)
        cont.add(status_value)

        // Each spinner listener follows the same path. With the "time" preference at 0 it opens
        // Subscription and leaves the filters as they were; otherwise it empties the stack, writes
        // its own slot and fetches from offset 0.
        filterSpinner_genres.setOnSpinnerItemSelectedListener<String> { _, _, _, newT ->
            var time = Perf(requireActivity()).getPrefInt("time")
            if (time == 0) {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }
            else {
                animeArray.clear()
                cont[0] = newT
                offset = 0
                DisplayAnimeRec(offset.toString(),cont)
            }
        }

        filterSpinner_types.setOnSpinnerItemSelectedListener<String> {_, _, _, newT->
            var time = Perf(requireActivity()).getPrefInt("time")
            if (time == 0) {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }
            else {
                animeArray.clear()
                cont[1] = newT
                offset = 0
                DisplayAnimeRec(offset.toString(),cont)
            }
        }

        filterSpinner_rating.setOnSpinnerItemSelectedListener<String> {_, _, _, newT->
            var time = Perf(requireActivity()).getPrefInt("time")
            if (time == 0) {
                startActivity(Intent(requireContext(), Subscription::class.java))
            }
            else {
                animeArray.clear()
                cont[2] = newT
                offset = 0
                DisplayAnimeRec(offset.toString(),cont)
            }
        }

        simpleR?.setOnClickListener {
            hideAdvanceView()
        }

        advanceP?.setOnClickListener {
            showAdvanceView()
        }

        // Initial fetch with the default filters, e.g. [Action, Tv, 6, False] at offset "0".
        DisplayAnimeRec(offset.toString(), cont)

        return rootView
    }

    private fun showAdvanceView() {
        var time = Perf(requireActivity()).getPrefInt("time")
        // The flag is set for any stored value except 1, including 0.
        if (time == null || time != 1) {
            isPremiumFonction = true
        }
        plusView.visibility = View.VISIBLE
    }

    private fun hideAdvanceView() {
        isPremiumFonction = false
        // Selecting index -1 clears the genre choice, so the selectedIndex <= 0 test in restart()
        // later picks a random genre.
        filterSpinner_genres.notifyItemSelected(-1,"")
        // Filters go back to the defaults without a new fetch; they take effect on the next
        // request.
        cont.clear()
        cont.add(genre_value)
        cont.add(types_value)
        cont.add(rating_value)
        cont.add(status_value)
        plusView.visibility = View.GONE
    }

    private fun DisplayAnimeRec(offset : String, cont :ArrayList<String>) {
        // Pre-increment, so the first call gets 1; the callback compares this value against
        // requests to see whether a later call has replaced it.
        val request = ++requests
        service.TvWorker(offset, progressBar, cont) { res ->
            if (request != requests) return@TvWorker
            if (res != null) {
                if (!res.isEmpty()){
                    animeArray.addAll(res)
                }
            }
            // Runs even for a null or empty result, so the adapter rebinds whatever animeArray now
            // holds, which after a filter change is the emptied list.
            viewAdapter.notifyDataSetChanged()
        }
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {

    }

    override fun onCardSwiped(direction: Direction?) {
        // Only swipes whose Direction has an ordinal above 0 open the details screen; a swipe with
        // ordinal 0 just moves the stack on.
        if (direction != null && direction.ordinal > 0) {
            var intent = Intent(context, AnimeInfo::class.java)
            val user : User? = Perf(context as Activity).getPrefObj("user")
            intent.putExtra("anime", displayedAnime)
            intent.putExtra("user",user)
            requireContext().startActivity(intent)
        }
        // Called for every swipe, including ones that open AnimeInfo.
        restart()
    }

    override fun onCardRewound() {

    }

    override fun onCardCanceled() = Unit

    override fun onCardAppeared(view: View?, position: Int) {
        // position indexes animeArray directly, matching the list the adapter was built from.
        displayedAnime = animeArray[position]
        return
    }

    override fun onCardDisappeared(view: View?, position: Int) = Unit

    private fun restart() {
        // Fetch only when the stack is used up. For example, once 20 loaded cards are all swiped,
        // topPosition 20 equals itemCount 20 and offset moves from 0 to 20.
        if (layoutManager.topPosition == viewAdapter.itemCount) {
            offset += 20
            progressBar.visibility = View.VISIBLE
            animeArray.clear()
            val genre = arrayOf( "Action", "Adventure", "Romance", "Fantasy", "Dementia", "Comedy", "Cars", "Sports", "Shounen")
            val randomGenre = genre.random()
            // With no genre chosen (index -1, or the first entry at 0), slot 0 gets a random genre
            // from this list, so each page may switch genre while keeping the other filters.
            if (filterSpinner_genres.selectedIndex <= 0) {
                cont[0] = randomGenre
            }
            Log.i("COUNT",cont.toString())
            DisplayAnimeRec(offset.toString(),cont)
        }
    }

    companion object {

        /**
         * Creates a new instance of fragment Swipe with an empty arguments bundle.
         * The parameters are not used.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Swipe().apply {
                // The arguments bundle stays empty, and onCreate reads nothing from it.
                arguments = Bundle().apply {

                }
            }
    }
}
