/*
 * Runs a tools screen of cards that open other screens, with an optional sponsor banner at the
 * bottom. Three cards open a fragment in R.id.container, and four start activities directly. The
 * manga, trailer and opening cards each show their own progress bar and send a RestFunctions
 * request. That request's callback either opens an activity with the result or shows a
 * connection-error alert. The banner is fetched only when the "time" preference is not 1. The
 * `banner` field receives the loaded model before the click listener that reads it is attached.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.AvatarMaker
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.Discover.Characters
import com.pelvotia.AnimeRoulette.Fragments.Roulette.AnimeLike
import com.pelvotia.AnimeRoulette.MangaActivity
import com.pelvotia.AnimeRoulette.RandomTrailerActivity
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.Subscription
import com.pelvotia.AnimeRoulette.lingver.Lingver

class advanceTools : Fragment() {
    /**
     * prg, prgPromo and prgOp each belong to one card. The card's click listener shows the bar,
     * and the matching fetch callback hides it.
     */
    private lateinit var prg: ProgressBar;
    private lateinit var prgPromo: ProgressBar;
    private lateinit var prgOp: ProgressBar;
    private lateinit var ad_view_container: ImageView
    /**
     * Set to true once a banner model has arrived and its image load has started.
     */
    private var isBannerDisplayed = false
    /**
     * lateinit. It is assigned in displayBanner's callback just before the listener that reads
     * `banner.url` is attached, so that listener never sees it unassigned.
     */
    private lateinit var banner: affilatesModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_advance_tools, container, false)

        // fetch >>
        val animeCrew: CardView = view.findViewById(R.id.anime_crew_tab)
        val mangaRandom: CardView = view.findViewById(R.id.manga_tab)
        val openingRandom: CardView = view.findViewById(R.id.openings_tab)
        val trailerRandom: CardView = view.findViewById(R.id.trailer_tab)
        val avatar: CardView = view.findViewById(R.id.avatar_tab)
        val CharsRandom: CardView = view.findViewById(R.id.random_chars_tab)
        val AnimeDance: CardView = view.findViewById(R.id.anime_dance_tab)
        val AnimeLike: CardView = view.findViewById(R.id.match_tab)
        val AnimePremium: CardView = view.findViewById(R.id.anime_premium_tab)
        ad_view_container = view.findViewById(R.id.sponsor_container)
        // Premium opens the Subscription activity no matter whether the user is already premium.
        AnimePremium.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), Subscription::class.java))
        }
        prg = view.findViewById(R.id.manga_tab_prg);
        prgPromo = view.findViewById(R.id.pg_promo_tab);
        prgOp = view.findViewById(R.id.pg_opening_tab);
        // << fetch

        // listeners >>
        animeCrew.setOnClickListener{
            // AnimeCrew, Characters and AnimeLike all go through LoadFragment, which replaces this
            // fragment in R.id.container.
            LoadFragment(AnimeCrew())
        }

        mangaRandom.setOnClickListener{
            prg.visibility = View.VISIBLE
            getRandomManga()
        }
        openingRandom.setOnClickListener{
            prgOp.visibility = View.VISIBLE
            getRandomOpening()
        }
        trailerRandom.setOnClickListener{
            prgPromo.visibility = View.VISIBLE
            getRandomTrailer()
        }
        avatar.setOnClickListener{
            val intent = Intent(requireContext(), AvatarMaker::class.java)
            // The page address is Init().server followed by a fixed path. AvatarMaker reads it
            // from the "murl" extra, and the dance card reuses the same activity with another
            // path.
            val url = Init().server + "Api/avatar/index.html"
            intent.putExtra("murl",url);
            requireActivity().startActivity(intent)
        }
        CharsRandom.setOnClickListener{
            LoadFragment(Characters())
        }
        AnimeDance.setOnClickListener{
            val intent = Intent(requireContext(), AvatarMaker::class.java)
            val url = Init().server + "Api/animedance/index.html"
            intent.putExtra("murl",url);
            requireActivity().startActivity(intent)
        }
        AnimeLike.setOnClickListener{
            LoadFragment(AnimeLike())
        }
        // << listeners

        // Show the sponsor banner unless the user is premium
        val isPremium = Perf(requireActivity()).getPrefInt("time")
        // getPrefInt may return null, and only 1 counts as premium. For example, null or 0 loads
        // the banner, while 1 hides the whole sponsor layout without a request.
        if(isPremium == null || isPremium != 1) {
            // The banner is requested in the language Lingver currently holds.
            displayBanner(Lingver.getInstance().getLanguage())
        }else{
            view.findViewById<LinearLayout>(R.id.linearLayout_sponsor).visibility = View.GONE;
        }


        return view
    }

    private fun displayBanner(lang : String){
        // A null model changes nothing, so the image container keeps its layout visibility and no
        // click listener is set.
        RestFunctions().getBanner(lang) { model ->
            if (model != null) {
                val mWorker = PicassoWorker()
                // PicassoWorker loads `model.image_url` into the same ImageView that then becomes
                // visible and clickable.
                mWorker.ImageLoader(ad_view_container, model.image_url)
                ad_view_container.visibility = View.VISIBLE
                isBannerDisplayed = true
                banner = model
                ad_view_container.setOnClickListener {
                    Init().OpenBrowser(requireContext(), banner.url)
                }
            }
        }
    }

    private fun getRandomManga(){
        RestFunctions().getRandomManga {dataModel ->
            if (dataModel != null) {
                // requireContext and requireActivity throw IllegalStateException once the fragment
                // is detached. isAdded keeps a late response from reaching them.
                if (isAdded){
                    prg.visibility = View.GONE
                    val intent = Intent(requireContext(), MangaActivity::class.java)
                    // The whole returned model goes to MangaActivity under the "manga" extra.
                    intent.putExtra("manga", dataModel)
                    requireActivity().startActivity(intent)
                }
            }else{
                prg.visibility = View.GONE
                if (isAdded) {
                    // Skips the alert while the host activity is closing.
                    if(!requireActivity().isFinishing) {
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
    }

    /**
     * Follows the same pattern as getRandomManga, but sends only `dataModel.url` to
     * RandomTrailerActivity under "url_trailer".
     */
    private fun getRandomTrailer(){
        RestFunctions().getRandomTrailer {dataModel ->
            if (dataModel != null) {
                if (isAdded){
                    prgPromo.visibility = View.GONE
                    val intent = Intent(requireContext(), RandomTrailerActivity::class.java)
                    intent.putExtra("url_trailer", dataModel.url)
                    requireActivity().startActivity(intent)
                }
            }else{
                prgPromo.visibility = View.GONE
                if (isAdded) {
                    if(!requireActivity().isFinishing) {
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
    }

    /**
     * Openings reuse RandomTrailerActivity and the "url_trailer" key. Only the request and the
     * progress bar (prgOp) differ from getRandomTrailer.
     */
    private fun getRandomOpening(){
        RestFunctions().getRandomOpening {dataModel ->
            if (dataModel != null) {
                if (isAdded){
                    prgOp.visibility = View.GONE
                    val intent = Intent(requireContext(), RandomTrailerActivity::class.java)
                    intent.putExtra("url_trailer", dataModel.url)
                    requireActivity().startActivity(intent)
                }
            }else{
                prgOp.visibility = View.GONE
                if (isAdded) {
                    if(!requireActivity().isFinishing) {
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
    }

    /**
     * A null fragment does nothing. The replace is not added to the back stack, so Back does not
     * return to this screen through it.
     */
    private fun LoadFragment(fragment : Fragment?){
        if ( fragment != null){
            val transition = requireActivity().supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            // commitAllowingStateLoss commits even after the activity has saved its state, where
            // commit() would throw. In that case the change may be lost if the activity is later
            // restored.
            transition.commitAllowingStateLoss();
        }
    }

    companion object {
        /**
         * Factory method for this fragment; the parameters are not used.
         *
         * @return A new instance of fragment advanceTools.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): advanceTools {
            val fragment = advanceTools()
            // The Bundle stays empty, so onCreate's arguments block has nothing to read.
            fragment.arguments = Bundle().apply {

            }
            return fragment
        }
    }
}
