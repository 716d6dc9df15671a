/*
 * Tests of the app's start and its main screen. They cover the splash routing, the App setup
 * (Lingver and the ads), the bottom-bar tabs and the Club badge, the top menu items, the two-step
 * Back exit, language switching, and the ping's connection-error dialog. splashOpens serves both
 * the first and the later starts: each call starts a new SplashActivity, and the stored state from
 * the earlier run decides the route. Some tests change shared state (the paid flag, the locale,
 * the backend), so the order of steps inside a test matters.
 */
package com.pelvotia.AnimeRoulette

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.ClubFragment
import com.pelvotia.AnimeRoulette.Fragments.Notifications
import com.pelvotia.AnimeRoulette.Fragments.Search
import com.pelvotia.AnimeRoulette.Fragments.VideoRolls
import com.pelvotia.AnimeRoulette.Fragments.advanceTools
import com.pelvotia.AnimeRoulette.User.Login
import com.pelvotia.AnimeRoulette.User.Profile
import com.pelvotia.AnimeRoulette.lingver.Lingver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.Locale
import com.pelvotia.AnimeRoulette.Fragments.Discover.Main as Discover
import com.pelvotia.AnimeRoulette.Fragments.Roulette.Main as RouletteTabs

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private fun splashOpens(): String {
        val splash = start<SplashActivity>()
        // The splash waits before routing, so 600 ms of device time passes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(splash.isFinishing)
        return nextStarted(splash)!!.component!!.className
    }

    /** The first start shows Language, later ones MainActivity; App set up Lingver and, for an unpaid user, the ads. */
    @Test
    fun splashOpensLanguageFirstThenMain() {
        // App's setup has already run when the test starts, and Lingver follows the device locale.
        assertEquals(Locale.getDefault().language, Lingver.getInstance().getLanguage())
        // Logs under the "ADS" tag show that the ad setup ran for the unpaid user.
        assertTrue(ShadowLog.getLogsForTag("ADS").isNotEmpty())
        assertEquals(Language::class.java.name, splashOpens())
        // The second start skips Language because the first one recorded that it was shown.
        assertEquals(MainActivity::class.java.name, splashOpens())

        Perf(app).setPrefInt("time", 1) // paid: no ads on the next start
        ShadowLog.reset()
        // Calling onCreate again plays a new process start with the paid flag now set.
        app.onCreate()
        assertTrue(ShadowLog.getLogsForTag("ADS").isEmpty())
    }

    /** Bottom bar tabs, the Club badge, the top menu, billing leaving the user unpaid, and Back twice to close. */
    @Test
    fun mainScreenTabsMenuAndBack() {
        var main = start<MainActivity>()
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(shown() is RouletteTabs)
        val social = main.findViewById<View>(R.id.social)
        // The Club icon shows a single number between 1 and 10 before it is opened.
        assertTrue(texts(social).single().toInt() in 1..10) // the badge
        // Each icon must bring up its own fragment in the container; Club comes last, so the badge
        // check that follows sees the state after it was opened.
        for ((id, type) in listOf(R.id.tv_icon to Discover::class, R.id.rolls_icon to VideoRolls::class,
                R.id.anrplus_icon to advanceTools::class, R.id.roulette_icon to RouletteTabs::class, R.id.social to ClubFragment::class)) {
            main.findViewById<View>(id).performClick()
            settle(300)
            assertTrue(type.isInstance(shown()))
        }
        assertFalse(texts(social).any { it.all(Char::isDigit) }) // badge cleared
        shadowOf(main).clickMenuItem(R.id.search_icon); settle(300)
        assertTrue(shown() is Search)
        shadowOf(main).clickMenuItem(R.id.notification_icon); settle(300)
        assertTrue(shown() is Notifications)
        shadowOf(main).clickMenuItem(R.id.settings_icon)
        assertEquals(Settings::class.java.name, nextStarted(main)!!.component!!.className)
        assertFalse(Init().isPremium(main)) // billing is unavailable here: still unpaid

        // The first Back shows the "back" hint and keeps the activity open; only the second one
        // finishes it.
        main.onBackPressedDispatcher.onBackPressed(); settle(300)
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.back)))
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)

        // A guest's login icon starts Login; once a user is stored, a fresh MainActivity starts
        // Profile and passes the same user as an extra.
        shadowOf(main).clickMenuItem(R.id.login_icon)
        assertEquals(Login::class.java.name, nextStarted(main)!!.component!!.className)
        val user = newUser()
        Perf(app).setPrefObj("user", user)
        main = start<MainActivity>()
        shadowOf(main).clickMenuItem(R.id.login_icon)
        val profile = nextStarted(main)!!
        assertEquals(Profile::class.java.name, profile.component!!.className)
        assertEquals(user, profile.getSerializableExtra("user"))
    }

    /** A language row stores and applies its locale, and the app restarts on MainActivity. */
    @Test
    fun languageRowSetsLocaleAndRestarts() {
        val language = start<Language>()
        // Choosing the row must store the language in Lingver, apply it to the app configuration
        // and finish Language.
        row(language.findViewById<RecyclerView>(R.id.languages_recycler), 2).performClick() // Português
        assertEquals("pt", Lingver.getInstance().getLanguage())
        assertEquals(Locale("pt", "PT"), app.resources.configuration.locales[0])
        assertTrue(language.isFinishing)
        val main = start<MainActivity>(nextStarted(language)!!)
        // The MainActivity it restarts on already uses the new locale.
        assertEquals("pt", main.resources.configuration.locales[0].language)
        app.onCreate() // the next process start keeps it
        assertEquals("pt", Lingver.getInstance().getLanguage())
    }

    /** The ping: no dialog while the backend answers; the connection-error dialog when it does not. */
    @Test
    fun pingShowsConnectionErrorWhenBackendIsDown() {
        // Makes the device report a Wi-Fi network, so whether the dialog appears depends only on
        // the backend answering.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        val noConnection = app.getString(R.string.noConnection)
        start<MainActivity>()
        settle(1000)
        assertFalse(dialogTexts().contains(noConnection))
        // With the backend stopped, the next MainActivity's ping gets no answer.
        Backend.shared().stop()
        try {
            start<MainActivity>()
            assertTrue(idleUntil { dialogTexts().contains(noConnection) })
        } finally {
            Backend.shared() // a new backend (seed state) for the tests after
        }
    }
}
