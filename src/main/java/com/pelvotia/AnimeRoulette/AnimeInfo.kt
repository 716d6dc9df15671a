/*
 * Shows the detail screen for one anime. It reads the anime and an optional signed-in user, fills
 * the header images and text, and links a five-page pager to a tab strip. The options menu shows
 * whether the user has favorited or recommended the anime. That status is fetched through
 * RestFunctions whenever the menu is prepared and cached in two flags, which menu taps read to
 * choose between adding and removing. Each server call reports back through a callback that shows
 * a success toaster or an error toast, usually skipped while the activity is finishing.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.viewpager2.widget.ViewPager2

import com.pelvotia.AnimeRoulette.Classes.Adapters.TabsPagerAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.BaseActivity
import com.pelvotia.AnimeRoulette.Classes.Crypto
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.Classes.utility.UnityBannerManager
import com.pelvotia.AnimeRoulette.Fragments.Overview
import com.pelvotia.AnimeRoulette.Fragments.Recommendations
import com.pelvotia.AnimeRoulette.Fragments.WatchServices
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.CheckFav
import com.pelvotia.AnimeRoulette.User.Model.FavoritesModel
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.net.URLEncoder

/**
 * Each fragment listener interface is met by the single empty onFragmentInteraction, so URIs sent
 * by the fragments are ignored.
 */
class AnimeInfo : BaseActivity(), Overview.OnFragmentInteractionListener, Recommendations.OnFragmentInteractionListener, WatchServices.OnFragmentInteractionListener {
    private lateinit var ad_view_container: RelativeLayout
    private lateinit var anime: AnimeModel
    private var banner: affilatesModel? = null
    private lateinit var img_cover: ImageView
    private lateinit var img_main: ImageView
    private var isBannerDisplayed = false
    /**
     * isLiked and isRecommended hold the last FavCheck reply; menu taps read them to choose
     * between add and remove, and they stay false until a reply sets them.
     */
    private var isLiked = false
    private var isRecommended = false
    private lateinit var score_txt: TextView
    private lateinit var service: RestFunctions
    private lateinit var tabLayout: TabLayout
    /**
     * Null means no signed-in user; each account action then shows the login prompt instead of
     * calling the server.
     */
    private var user: User? = null
    private lateinit var viewer_page: ViewPager2
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_info)
        // The !! assumes the theme supplies an action bar; the up arrow it enables arrives in
        // onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        ad_view_container = findViewById(R.id.adView_container)
        val bannerManager = UnityBannerManager()
        bannerManager.InitBanner(this, ad_view_container)
        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, android.R.color.white))
        tabLayout.setInlineLabel(true)
        viewer_page = findViewById(R.id.tabs_viewpager)
        val fragmentManager = supportFragmentManager
        // The page count of 5 must match the five labels set below; a position past 4 would get a
        // tab with no text.
        val adapter = TabsPagerAdapter(fragmentManager, lifecycle, 5)
        viewer_page.setAdapter(adapter)
        viewer_page.isUserInputEnabled = true
        TabLayoutMediator(tabLayout, viewer_page, TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> tab.text = getString(R.string.overview)
                1 -> tab.text = getString(R.string.Similar)
                2 -> tab.text = getString(R.string.Episodes)
                3 -> tab.text = getString(R.string.Videos)
                4 -> tab.text = getString(R.string.watch_on)
            }
            // Tints the icon white over its own shape; when the tab has no icon the ?. call skips
            // this.
            tab.icon?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP))
        }).attach()
        // The cast to a non-null AnimeModel requires a value under the key "anime"; its fields
        // feed the header and every later server call.
        anime = Init().getSerializable(this, "anime", AnimeModel::class.java) as AnimeModel
        img_cover = findViewById(R.id.detail_movie_cover)
        img_main = findViewById(R.id.detail_movie_img)
        val loader = PicassoWorker()
        // The same image URL fills both the cover and the main image.
        loader.ImageLoader(img_cover, anime.imageURL)
        loader.ImageLoader(img_main, anime.imageURL)
        score_txt = findViewById(R.id.anime_avg_score)
        score_txt.text = anime.score
        val type_txt = findViewById<TextView>(R.id.anime_info_type)
        type_txt.text = anime.type
        val title_txt = findViewById<TextView>(R.id.info_title)
        title_txt.text = anime.title
        // Unlike anime, user stays nullable so a guest can open the screen.
        user = Init().getSerializable(this, "user", User::class.java)
        service = RestFunctions()
        // Re-prepares the menu now that user and service are set, so onPrepareOptionsMenu can ask
        // the server about this user's status.
        invalidateOptionsMenu()
        val fab = findViewById<FloatingActionButton>(R.id.add_fab)
        // The export button is only shown on the overview tab
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The !! assumes a non-null tab. Until the first selection change the button keeps
                // the visibility set in the layout.
                if (tab!!.position == 0) {
                    fab.visibility = View.VISIBLE
                } else {
                    fab.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        fab.setOnClickListener { v: View? ->
            val manager = UnityAdsManager()
            // The interstitial call comes first, then the browser opens, both from the same tap.
            manager.DisplayInterstitialAd(this)
            val encrypted = Crypto.aesEncrypt(anime.malID, Init().secret)
            // URL-encoding keeps reserved characters in the encrypted malID from breaking the i
            // query parameter.
            val encoded = URLEncoder.encode(encrypted, "utf-8")
            val share_url = "https://cdn.sample-host.example/print.php?i=$encoded"
            Init().OpenBrowser(this, share_url)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // The top_bar_anime menu must contain like_icon and rec_icon, because onPrepareOptionsMenu
        // looks them up; the click handler below also expects addrec_icon and share_icon.
        inflater.inflate(R.menu.top_bar_anime, menu)
        return true
    }

    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
    }

    /**
     * Runs each time the menu is prepared, so every invalidateOptionsMenu call sends a fresh
     * FavCheck for a signed-in user. The method returns before the reply, and the callback sets
     * the icons and flags later. Example: a reply with found true and foundsug false shows a red
     * heart and an empty thumb, so a heart tap removes the favorite and a thumb tap adds a
     * recommendation.
     */
    public override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item_fav = menu!!.findItem(R.id.like_icon)
        val item_rec = menu.findItem(R.id.rec_icon)
        if (user != null) {
            val malId = anime.malID
            service.FavCheck(malId, user!!.user_id) { fav: CheckFav? ->
                if (fav != null) {
                    // Comparing with true treats both false and null as not found.
                    if (fav.found == true) {
                        isLiked = true
                        item_fav.setIcon(R.drawable.ic_favorite_red_24dp)
                    } else {
                        isLiked = false
                        item_fav.setIcon(R.drawable.ic_favorite_border_black_24dp)
                    }
                    if (fav.foundsug == true) {
                        isRecommended = true
                        item_rec.setIcon(R.drawable.ic_baseline_thumb_up_alt_24)
                    } else {
                        isRecommended = false
                        item_rec.setIcon(R.drawable.ic_baseline_thumb_up_off_alt_24)
                    }
                }
            }
        } else {
            // Guests get the empty icons and cleared flags without a server call.
            isLiked = false
            isRecommended = false
            item_fav.setIcon(R.drawable.ic_favorite_border_black_24dp)
            item_rec.setIcon(R.drawable.ic_baseline_thumb_up_off_alt_24)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Passes the user and the anime under the same keys this screen reads them from.
            R.id.addrec_icon -> {
                if (user != null) {
                    val picker_intent = Intent(this, PickRecommendation::class.java)
                    picker_intent.putExtra("user", user)
                    picker_intent.putExtra("anime", anime)
                    startActivity(picker_intent)
                } else if (!isFinishing) {
                    val alert = Alert()
                    alert.showInfo(this, getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
                }
            }
            R.id.rec_icon -> {
                if (user != null) {
                    // The cached isRecommended picks the action: an existing recommendation is
                    // removed, otherwise a post of type "1" is sent with the anime details and the
                    // user's id, image, name and token.
                    if (isRecommended) {
                        removePost(user!!.user_id, anime.malID, user!!.token, "1")
                    } else {
                        addPostSuggestions(anime.title, anime.malID, anime.imageURL, anime.genre, anime.episodes, anime.type, anime.score, user!!.user_id, user!!.image, user!!.username, "1", user!!.token)
                    }
                } else if (!isFinishing) {
                    val alert = Alert()
                    alert.showInfo(this, getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
                }
            }
            R.id.like_icon -> {
                if (user != null) {
                    // Same pattern as above, driven by the cached isLiked.
                    if (isLiked) {
                        removeFavorites(anime.malID, user!!.user_id, user!!.token)
                    } else {
                        addFavorites(anime.title, anime.malID, anime.imageURL, user!!.user_id, user!!.token)
                    }
                } else if (!isFinishing) {
                    val alert = Alert()
                    alert.showInfo(this, getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
                }
            }
            R.id.share_icon -> {
                Init().shareAdvance(this, getString(R.string.check, anime.title))
            }
            // The callback registered here is empty, so finish() is what closes the screen;
            // returning true marks the up tap as handled.
            android.R.id.home -> {
                this.onBackPressed(true) {}
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Each handled item, including the guest login prompts, reports true so the menu system
        // stops dispatching it.
        return true
    }

    override fun onFragmentInteraction(uri: Uri) {}
    private fun addFavorites(title: String, malID: String, image: String, uid: String, uToken: String) {
        // Only an explicit true counts as added; false or null shows the generic error. The
        // isFinishing checks keep dialogs and toasts off a closing activity.
        service.addFav(title, malID, image, uid, uToken) { b: Boolean? ->
            if (b == true) {
                if (!isFinishing) {
                    val alert = Alert()
                    alert.showToasterSucess(this, getString(R.string.done), getString(R.string.addedToFav))
                }
            } else {
                if (!isFinishing) {
                    Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun removeFavorites(malID: String, uid: String, uToken: String) {
        // Any non-null FavoritesModel counts as removed; its content is not inspected.
        service.removeFav(malID, uid, uToken) { model: FavoritesModel? ->
            if (model != null) {
                if (!isFinishing) {
                    val alert = Alert()
                    alert.showToasterSucess(this, getString(R.string.done), getString(R.string.removedFromFav))
                }
            } else {
                Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun addPostSuggestions(title: String, malID: String, image: String, genre: String, episode: String, anime_type: String, socre: String, uid: String, ui: String, username: String, type: String, uToken: String) {
        val service = RestFunctions()
        //add to server
        service.addPost(title, malID, image, genre, episode, anime_type, socre, uid, ui, username, type, uToken, "none", Lingver.getInstance().getLanguage()) {
            b: Boolean? ->
            if (b == true) {
                if (!isFinishing) {
                    val alert = Alert()
                    alert.showToasterSucess(this, getString(R.string.done), getString(R.string.shared_to_social))
                }
            } else {
                if (!isFinishing) {
                    Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * delete.php answers "false" when the post is gone, so false is the success case; true (the
     * server's error flag) and null show the error.
     */
    fun removePost(uid: String, pid: String, uToken: String, type: String) {
        val service = RestFunctions()
        // The callee takes pid before uid, the reverse of this method's parameter order; a success
        // shows the toaster with an empty message.
        service.removePost(pid, uid, uToken, type) { b: Boolean? ->
            if (b == false) {
                if (!isFinishing) {
                    val alert = Alert()
                    alert.showToasterSucess(this, getString(R.string.done), "")
                }
            } else if (!isFinishing) {
                Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * An extension on any AppCompatActivity. It adds a back callback bound to the activity's
     * lifecycle, so it is dropped when the activity is destroyed. While enabled, the callback
     * takes over the back press and runs the given lambda.
     */
    fun AppCompatActivity.onBackPressed(isEnabled: Boolean, callback: () -> Unit) {
        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(isEnabled) {
                override fun handleOnBackPressed() {
                    callback()
                }
            })
    }
}
