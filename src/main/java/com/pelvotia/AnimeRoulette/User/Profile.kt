/*
 * Shows the signed-in user's profile. A User read through Init under "user" supplies the username,
 * the image (loaded with PicassoWorker) and an optional tag. Three tabs run over a ViewPager2.
 * Settings receives that same User as an intent extra. The edit-image area, the up arrow and the
 * back key each open MainActivity and finish this screen.
 */
package com.pelvotia.AnimeRoulette.User

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.viewpager2.widget.ViewPager2
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.MainActivity
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Settings
import com.pelvotia.AnimeRoulette.User.Fragments.Favorites
import com.pelvotia.AnimeRoulette.User.Fragments.ProfileInfo
import com.pelvotia.AnimeRoulette.User.Fragments.TabsPagerAdapter
import com.pelvotia.AnimeRoulette.User.Model.User
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class Profile : AppCompatActivity() , ProfileInfo.OnFragmentInteractionListener, Favorites.OnFragmentInteractionListener {

    /**
     * This is bound to R.id.logout but opens Settings.
     */
    private lateinit var settingsBtn: Button
    private lateinit var editProfileImage: RelativeLayout
    private lateinit var userTag: TextView

    private lateinit var tabLayout: TabLayout
    private lateinit var viewer_page: ViewPager2
    /**
     * This is assigned late in onCreate, after the click listeners that read it are set up.
     */
    private lateinit var user : User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        title = getString(R.string.profile)
        // The double bang throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        settingsBtn = findViewById(R.id.logout)
        editProfileImage = findViewById(R.id.edit_profile_pc)
        userTag = findViewById(R.id.user_tag_)

        settingsBtn.setOnClickListener {
            val intent = Intent(this, Settings::class.java)
            // By the time a click runs, onCreate has returned and user is set.
            intent.putExtra("user", user)
            startActivity(intent)
        }

        editProfileImage.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // MainActivity gets redirect=chars, and this profile screen is closed.
            intent.putExtra("redirect", "chars")
            startActivity(intent)
            finish()
        }

        tabLayout = findViewById(R.id.tab_layout_profile)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_back))
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, android.R.color.white))
        // Fixed mode splits the width evenly across the three tabs. Inline labels put each icon
        // beside its text.
        tabLayout.tabMode = TabLayout.MODE_FIXED;
        tabLayout.setInlineLabel(true)
        viewer_page = findViewById(R.id.tabs_viewpager_profile)

        // The page count of 3 must match the positions handled below. Any other page would get a
        // tab with no text or icon.
        val pagerAdapter = TabsPagerAdapter(supportFragmentManager, this.lifecycle, 3)
        viewer_page.adapter = pagerAdapter
        viewer_page.isUserInputEnabled = true

        // The mediator creates one tab per adapter page and keeps tab selection and paging in
        // sync, but only once attach is called.
        TabLayoutMediator(tabLayout, viewer_page) { tab, position ->
            // Styling each tab here
            when (position) {
                0 -> {
                    tab.text = getString(R.string.likes)
                    tab.setIcon(R.drawable.ic_favorite_black_24dp)
                }
                1 -> {
                    tab.text = getString(R.string.Activity)
                    tab.setIcon(R.drawable.ic_people)
                }
                2 -> {
                    tab.text = getString(R.string.forYou)
                    tab.setIcon(R.drawable.ic_featured_play_list_black_24dp)
                }
            }
            // SRC_ATOP keeps the icon's shape and paints it white. The safe call skips tabs that
            // have no icon.
            tab.icon?.colorFilter =
                    // makes it white
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.WHITE,
                        BlendModeCompat.SRC_ATOP
                )
        }.attach()

        // If the value read is null or not a User, the cast throws.
        user = Init().getSerializable(this, "user", User::class.java) as User

        val profile_img = findViewById<ImageView>(R.id.profile_img)
        val profile_title = findViewById<TextView>(R.id.profile_title)


        profile_title.text = user.username

        val worker = PicassoWorker()
        worker.ImageLoader(profile_img, user.image)

        // The tag view is shown only for a non-empty tag. Otherwise its visibility stays as the
        // layout set it.
        if (!user.tag.isNullOrEmpty()){
            userTag.visibility = View.VISIBLE
            userTag.text = user.tag
        }

        onBack()
    }

    /**
     * Up, enabled in onCreate, goes to MainActivity like back does. Any other item is left to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registered last in onCreate, this replaces the default back behaviour for this screen.
     */
    fun onBack(){
        this.onBackPressed(true) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Passing the activity as lifecycle owner makes the callback active only while started. It is
     * removed when the activity is destroyed. isEnabled sets its initial state.
     */
    fun AppCompatActivity.onBackPressed(
            isEnabled: Boolean,
            callback: () -> Unit
    ) {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(isEnabled) {
            override fun handleOnBackPressed() = callback()
        })
    }


    override fun onFragmentInteraction(uri: Uri) {
        TODO("Not yet implemented")
    }
}
