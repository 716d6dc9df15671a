/*
 * Shows one manga's details: cover and main image, score, type and title, above a two-tab pager
 * with overview and similar pages. onCreate does all the setup in one pass. It starts a banner in
 * its container, links the TabLayout to the ViewPager2 through TabLayoutMediator, then reads the
 * MangaModel and fills the views from it. The model is read after the pager is attached, so page
 * content comes from MangaViewPager and not from this class. The up arrow closes the screen.
 */
package com.pelvotia.AnimeRoulette

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelvotia.AnimeRoulette.Classes.Adapters.MangaViewPager
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import com.pelvotia.AnimeRoulette.Classes.utility.UnityBannerManager
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MangaActivity : AppCompatActivity() {
    private lateinit var tabLayout: TabLayout
    private lateinit var viewer_page: ViewPager2
    private lateinit var manga: MangaModel
    private lateinit var banner: affilatesModel
    private lateinit var img_cover: ImageView
    private lateinit var img_main: ImageView
    private lateinit var score_txt: TextView;
    private lateinit var ad_view_container: RelativeLayout;
    private var isBannerDisplayed = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manga)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The container must be looked up before InitBanner, which receives it to place the
        // banner.
        this.ad_view_container = findViewById(R.id.adView_container_manga);
        UnityBannerManager().InitBanner(this, this.ad_view_container);
        tabLayout = findViewById(R.id.tab_layout_manga)
        // Indicator and text colors are set to white to stand out on the primary dark background
        // set on the next line.
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, android.R.color.white));
        tabLayout.setInlineLabel(true);
        viewer_page = findViewById(R.id.tabs_viewpager_manga)
        // The pager adapter receives the activity's fragment manager and lifecycle, so its
        // fragments are kept and restored with this activity.
        val pagerAdapter: FragmentStateAdapter = MangaViewPager(
            supportFragmentManager,
            lifecycle,
            2
        )
        viewer_page.adapter = pagerAdapter
        viewer_page.isUserInputEnabled = true
        // Titles exist only for positions 0 and 1; any further page the adapter reports would get
        // a tab with no text.
        TabLayoutMediator(tabLayout, viewer_page) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.overview);
                }
                1 -> {
                    tab.text = getString(R.string.Similar);
                }
            };
            // The safe call skips tabs with no icon, so only icons that exist are tinted white.
            tab.icon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP);
        }.attach()
        // Init must return a MangaModel for the key "manga"; otherwise the cast throws and
        // onCreate fails before any detail view is filled.
        this.manga = Init().getSerializable(this, "manga", MangaModel::class.java) as MangaModel;
        this.img_cover = findViewById(R.id.detail_manga_cover)
        this.img_main = findViewById(R.id.detail_manga_img)
        val picassoWorker = PicassoWorker();
        // Cover and main image load the same imageURL.
        picassoWorker.ImageLoader(this.img_cover, this.manga.imageURL);
        picassoWorker.ImageLoader(this.img_main, this.manga.imageURL);
        this.score_txt = findViewById<TextView>(R.id.manga_avg_score);
        // The score is shown as given by the model, with no formatting or fallback for an empty
        // value.
        this.score_txt.setText(manga.score)
        val t_type = findViewById<TextView>(R.id.manga_info_type);
        t_type.text = this.manga.type;
        val t_title = findViewById<TextView>(R.id.manga_info_title);
        t_title.text = this.manga.title;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, but the method still returns the super result and does not
            // report the item as handled here.
            finish();
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds a back callback owned by this activity, which stays registered until the activity is
     * destroyed; while enabled, it runs instead of the default back handling.
     */
    fun AppCompatActivity.onBackPressed(isEnabled: Boolean, callback: () -> Unit) {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(isEnabled) {
            override fun handleOnBackPressed() = callback()
        })
    }

}
