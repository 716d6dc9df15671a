/*
 * Tests of MainActivity's Rolls and AnR+ tabs and the screens their cards open. They cover the
 * video feed and its YouTube players, the random crew, the characters list, the similar-anime
 * search, the manga, trailer and avatar screens, the sponsor banner, subscription billing, and the
 * AES helpers. open starts MainActivity, drains the intents it starts, then taps a tab and
 * optionally a card. youtubeReady stands in for the player page's JavaScript side, so player calls
 * can be read back from the WebView's last loaded URL. Several tests store a user or the paid flag
 * part way through, which changes how the same screen behaves for the steps after.
 */
package com.pelvotia.AnimeRoulette

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelvotia.AnimeRoulette.Classes.AES256
import com.pelvotia.AnimeRoulette.Classes.Adapters.VideosRollsAdapter
import com.pelvotia.AnimeRoulette.Classes.Crypto
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.MangaRecommendations
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.skydoves.powerspinner.PowerSpinnerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Duration

/** Rolls and AnR+: MainActivity's two tabs, the tool cards and the screens they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ToolsTest : AppTest() {

    /** Lets [ms] of device time pass (the code's postDelayed and coroutine delays), then idles. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** MainActivity with the bottom-bar tab [tab] chosen and then, if given, the AnR+ card [card] tapped. */
    private fun open(tab: Int, card: Int = 0): MainActivity {
        // Each call starts a new MainActivity, so a test can call open again after changing the
        // prefs.
        val main = start<MainActivity>()
        settle(300)
        // The loop consumes every started intent until none is left, so later nextStarted calls
        // see only what the tab or card starts.
        while (nextStarted(main) != null) Unit // the permission request
        main.findViewById<View>(tab).performClick()
        settle(300)
        // A card of 0 means that only the tab is chosen.
        if (card != 0) { main.findViewById<View>(card).performClick(); settle(300) }
        return main
    }

    private fun waitStarted(from: Activity): Intent {
        // Some screens start their activity after an asynchronous load; the intent is peeked
        // without being taken, then taken by nextStarted. If nothing arrives, the !! ends the
        // test.
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        return nextStarted(from)!!
    }

    private fun list(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    /**
     * Reads the text view [id] in each attached child of the list, in screen order; rows that are
     * not laid out are not included.
     */
    private fun rows(rv: RecyclerView, id: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** A new account of the stand-in backend, stored as the logged-in user. */
    private fun login(): User = newUser().also { Perf(app).setPrefObj("user", it) }

    /** Plays the page's part of a YouTube player inside [root]: the iframe API signals ready; returns the player's WebView. */
    private fun youtubeReady(root: View): WebView {
        // The same depth-first search as in SettingsTest, this time for the player's WebView.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = find(root)!!
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)) // the device's network news, which starts the player
        settle(100)
        // The bridge is the object the player library registers under that JavaScript name;
        // calling its methods here plays the page's replies.
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // API-ready comes before player-ready, the order in which the page would send them.
        bridge.sendYouTubeIFrameAPIReady(); settle(100)
        bridge.sendReady(); settle(100)
        return web
    }

    /** Opens the video rolls tab and waits for its first batch of eight clips. */
    private fun openRolls(): RecyclerView {
        val main = open(R.id.rolls_icon)
        // Lets the tab's delayed loading run before the list is waited for.
        later(1100)
        val rv = list(main, R.id.viewPagerVideos)
        // The first batch holds exactly eight items and at least one row is laid out.
        assertTrue(idleUntil { rv.adapter!!.itemCount == 8 && rv.childCount > 0 })
        return rv
    }

    @Test
    fun videoRollsShowClipsAndLoadTheNextEight() {
        val rv = openRolls()
        assertEquals("Clip 1: Paper Compass", rows(rv, R.id.txtTitle)[0])
        val web = youtubeReady(rv.getChildAt(0))
        // The loaded URL is the assertion message, so a failure shows which video the first clip's
        // player loaded.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains("MMf9t0lOByb"))
        // Scrolling seven screen heights moves through clips 1 to 8 to the end of the batch.
        repeat(7) { rv.scrollBy(0, rv.height); settle(50) }
        later(1100)
        // The next batch replaces the list rather than extending it: the first row becomes clip 9
        // while the count stays 8.
        assertTrue(idleUntil { rows(rv, R.id.txtTitle).firstOrNull()?.startsWith("Clip 9:") == true })
        assertEquals(8, rv.adapter!!.itemCount)
    }

    /** A clip whose player gets ready while on screen is the one autoPlay starts, until it leaves the screen. */
    @Test
    fun videoRollsAutoPlayTheClipReadyOnScreen() {
        val rv = openRolls()
        val web = youtubeReady(rv.getChildAt(0))
        val adapter = rv.adapter as VideosRollsAdapter
        // The first clip is ready and on screen, so autoPlay tells its player to play.
        adapter.autoPlay(); settle(100)
        assertEquals("javascript:playVideo()", shadowOf(web).lastLoadedUrl)
        // After a scroll of one screen height, the first clip is off screen, and autoPlay pauses
        // it.
        rv.scrollBy(0, rv.height); settle(100)
        adapter.autoPlay(); settle(100)
        assertEquals("javascript:pauseVideo()", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun randomCrewSpinsSixOpensImageAndSharesForLoggedInOnly() {
        val main = open(R.id.anrplus_icon, R.id.anime_crew_tab)
        main.findViewById<View>(R.id.crew_spin_btn).performClick()
        val team = main.findViewById<TextView>(R.id.team_name)
        // A spin fills the crew list with exactly six members and shows the team name.
        assertTrue(idleUntil { team.isShown && list(main, R.id.crew_recyler).childCount == 6 })
        val ranks = rows(list(main, R.id.crew_recyler), R.id.thum_score).map { it.toInt() }
        // The team score is the integer mean of the six ranks; for example, ranks summing to 500
        // give 83.
        val score = (ranks.sum() / 6).toString()
        assertEquals(main.getString(R.string.team_rank, score), main.findViewById<TextView>(R.id.team_score).text.toString())
        // The first entry of the teams array is skipped; single fails unless exactly one of the
        // other names formats to the shown title.
        val name = main.resources.getStringArray(R.array.teams).drop(1).single { team.text.toString() == main.getString(R.string.team_name, it) }

        main.findViewById<View>(R.id.crew_image_btn).performClick()
        val image = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, image.action)
        // The image link carries the encoded team name and the score, followed by further
        // parameters.
        assertTrue(image.dataString!!.contains("n=${Uri.encode(name)}&r=$score&l="))

        main.findViewById<View>(R.id.crew_image_btn_share).performClick()
        settle(300)
        // A guest's share only shows pleaseLogin.
        assertTrue(dialogTexts().contains(main.getString(R.string.pleaseLogin)))
        val user = login()
        main.findViewById<View>(R.id.crew_image_btn_share).performClick()
        assertTrue(idleUntil { dialogTexts().contains(main.getString(R.string.shared_to_social)) })
        var posts: List<com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel>? = null
        // Reads the posts back from the backend to check what the share created.
        RestFunctions().getPosts(user.user_id, "0", 0, "en", android.widget.ProgressBar(app)) { posts = it }
        assertTrue(idleUntil { posts != null })
        // The first post returned belongs to the user and has type 2; its anime_name is the six
        // member titles joined by ";", and its action carries the same image link.
        assertEquals(user.user_id to "2", posts!![0].let { it.uid to it.type.toString() })
        assertEquals(rows(list(main, R.id.crew_recyler), R.id.thum_title).joinToString(";"), posts!![0].anime_name)
        assertTrue(posts!![0].action.contains("n=${Uri.encode(name)}&r=$score&l="))
    }

    @Test
    fun randomCrewLeftBeforeTheShareReplyArrives() {
        login()
        val main = open(R.id.anrplus_icon, R.id.anime_crew_tab)
        main.findViewById<View>(R.id.crew_spin_btn).performClick()
        assertTrue(idleUntil { list(main, R.id.crew_recyler).childCount == 6 })
        main.findViewById<View>(R.id.crew_image_btn_share).performClick()
        // Switching tabs right after tapping share leaves the crew screen before the reply
        // arrives; the success toaster must not appear.
        main.findViewById<View>(R.id.roulette_icon).performClick()
        settle()
        assertFalse(dialogTexts().contains(main.getString(R.string.shared_to_social)))
    }

    @Test
    fun charactersByRankThenTitleLoadMoreAndOpenTheDialog() {
        val main = open(R.id.anrplus_icon, R.id.random_chars_tab)
        val rv = list(main, R.id.topChars)
        assertTrue(idleUntil { rv.childCount > 0 })
        settle(300)
        val shown = rv.adapter!!.itemCount
        // Items load in pages of 20, so the count is a multiple of 20.
        assertEquals(0, shown % 20)
        val byRank = rows(rv, R.id.thum_score).map { it.toInt() }
        // The default order is by rank, ascending.
        assertEquals(byRank.sorted(), byRank)
        rv.scrollToPosition(shown - 1)
        // Scrolling to the last item loads exactly one more page of 20.
        assertTrue(idleUntil { rv.adapter!!.itemCount == shown + 20 })

        // Spinner index 1 switches to title order and reloads from the first item.
        main.findViewById<PowerSpinnerView>(R.id.spinnerChars_discover).selectItemByIndex(1)
        settle(300)
        val byTitle = rows(rv, R.id.thum_title)
        assertEquals(byTitle.sorted(), byTitle)
        assertEquals("Aiaiki Suyu", byTitle[0]) // from offset 0 again, by title

        rv.getChildAt(0).findViewById<View>(R.id.thumbnail).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The thumbnail's dialog offers four options; option 0 opens a web search built from the
        // encoded character name with an added suffix.
        assertEquals(4, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals("https://www.google.com/search?q=" + Uri.encode(byTitle[0]) + "%20Anime%20character", nextStarted(main)!!.dataString)
    }

    @Test
    fun charactersViewRecreatedShowsEachCharacterOnce() {
        val main = open(R.id.anrplus_icon, R.id.random_chars_tab)
        assertTrue(idleUntil { list(main, R.id.topChars).childCount > 0 })
        settle(300)
        val first = rows(list(main, R.id.topChars), R.id.thum_title)
        val count = list(main, R.id.topChars).adapter!!.itemCount
        val chars = main.supportFragmentManager.findFragmentById(R.id.container)!!
        // Detaching and attaching rebuilds the fragment's view while the fragment stays; the list
        // must show the same rows and count, without any duplicates.
        main.supportFragmentManager.beginTransaction().detach(chars).commitNow()
        main.supportFragmentManager.beginTransaction().attach(chars).commitNow()
        val rv = list(main, R.id.topChars)
        assertTrue(idleUntil { rv.childCount > 0 })
        settle(300)
        assertEquals(first, rows(rv, R.id.thum_title))
        assertEquals(count, rv.adapter!!.itemCount)
    }

    @Test
    fun useAsProfileImageAsksGuestsToLogInStoresItForUsersAndReportsARefusal() {
        val main = open(R.id.anrplus_icon, R.id.random_chars_tab)
        val rv = list(main, R.id.topChars)
        assertTrue(idleUntil { rv.childCount > 0 })
        fun useAsProfile() {
            rv.getChildAt(0).findViewById<View>(R.id.thumbnail).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
            settle(300)
        }
        useAsProfile()
        // A guest only gets pleaseLogin.
        assertTrue(dialogTexts().contains(main.getString(R.string.pleaseLogin)))

        val user = login()
        useAsProfile()
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.image != user.image })
        val image = Perf(app).getPrefObj("user")!!.image
        // The new image is a character image path, and the backend stores the same value.
        assertTrue(image.contains("img/char_"))
        var stored: String? = null
        RestFunctions().fetchUser(user.user_id) { stored = it?.user?.image }
        assertTrue(idleUntil { stored != null })
        assertEquals(image, stored)

        // A token the server refuses: an error toaster, and the stored user keeps its image.
        Perf(app).setPrefObj("user", user.copy(token = "stale", image = "old"))
        useAsProfile()
        // The refusal shows unknownError and leaves the stored image unchanged.
        assertTrue(idleUntil { dialogTexts().contains(main.getString(R.string.unknownError)) })
        assertEquals("old", Perf(app).getPrefObj("user")!!.image)
    }

    @Test
    fun animeLikeSuggestsTitlesAndListsSimilarAnime() {
        val main = open(R.id.anrplus_icon, R.id.match_tab)
        val search = main.findViewById<SearchView>(R.id.animeLike_search)
        // Sets the query without submitting it; later lets the delayed suggestion lookup run.
        search.setQuery("ember", false)
        later(1100)
        assertTrue(idleUntil { (search.suggestionsAdapter.cursor?.count ?: 0) > 0 })
        val box = search.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        // Calls the suggestion list's click listener directly to pick the first suggestion.
        box.onItemClickListener.onItemClick(null, null, 0, 0)
        val picked = search.query.toString()
        assertTrue(picked.contains("Ember", true))
        val rv = list(main, R.id.recyler_anime_like)
        assertTrue(idleUntil { rv.childCount > 0 })
        // The picked title itself is not among the results.
        assertFalse(rows(rv, R.id.anime_like_title).contains(picked))
        // Each match is a positive whole percentage without a leading zero: "85%" passes, while
        // "0%" and "07%" fail.
        assertTrue(rows(rv, R.id.anime_like_match).all { it.matches(Regex("[1-9]\\d*%")) })
    }

    @Test
    fun randomMangaOpensMangaActivityWithOverviewAndSimilar() {
        val main = open(R.id.anrplus_icon, R.id.manga_tab)
        // The manga card loads a random manga and then starts MangaActivity with it as the "manga"
        // extra.
        val next = waitStarted(main)
        assertEquals(MangaActivity::class.java.name, next.component!!.className)
        val manga = next.getSerializableExtra("manga") as MangaModel
        val screen = start<MangaActivity>(next)
        assertEquals(manga.title, screen.findViewById<TextView>(R.id.manga_info_title).text.toString())
        assertEquals(manga.type, screen.findViewById<TextView>(R.id.manga_info_type).text.toString())
        assertEquals(manga.score, screen.findViewById<TextView>(R.id.manga_avg_score).text.toString())
        // The chapter count is filled in later than the other fields, so it is polled for.
        assertTrue(idleUntil { screen.findViewById<TextView>(R.id.chapters)?.text.toString() == manga.chapters })

        // Tab 1 holds the similar manga list.
        screen.findViewById<TabLayout>(R.id.tab_layout_manga).getTabAt(1)!!.select()
        later(1000)
        assertTrue(idleUntil { screen.findViewById<RecyclerView>(R.id.rec_view_manga)?.childCount ?: 0 > 0 })
        val rv = screen.findViewById<RecyclerView>(R.id.rec_view_manga)
        rv.getChildAt(0).findViewById<View>(R.id.thumbnail).performClick()
        val similar = nextStarted(screen)!!.getSerializableExtra("manga") as MangaModel
        assertEquals(rows(rv, R.id.thum_title)[0], similar.title)
        // Tapping a similar manga opens a different one, with the title shown in its row.
        assertNotEquals(manga.malID, similar.malID)
        // Its view built again while the fragment stays, as on a return from the back stack: each manga once.
        val rec = screen.supportFragmentManager.fragments.single { it is MangaRecommendations }
        val n = rv.adapter!!.itemCount
        rec.parentFragmentManager.run { beginTransaction().detach(rec).commitNow(); beginTransaction().attach(rec).commitNow() }
        settle()
        // After the view is rebuilt, the count is the same as before, so no manga was added twice.
        assertEquals(n, rec.requireView().findViewById<RecyclerView>(R.id.rec_view_manga).adapter!!.itemCount)
    }

    @Test
    fun randomTrailerAndOpeningCueTheLinksVideo() {
        // Both cards start RandomTrailerActivity; the video id is read from the link's v parameter
        // and must be cued once the player is ready, hiding the progress.
        for (card in listOf(R.id.trailer_tab, R.id.openings_tab)) {
            val next = waitStarted(open(R.id.anrplus_icon, card))
            assertEquals(RandomTrailerActivity::class.java.name, next.component!!.className)
            val id = Uri.parse(next.getStringExtra("url_trailer")).getQueryParameter("v")!!
            val screen = start<RandomTrailerActivity>(next)
            val web = youtubeReady(screen.findViewById(R.id.youtube_player_view))
            assertTrue(shadowOf(web).lastLoadedUrl.contains("cueVideo('$id'"))
            assertEquals(View.GONE, screen.findViewById<View>(R.id.random_trailer_prg).visibility)
        }
        // A link without a video id cues nothing, and the progress stays.
        val screen = start<RandomTrailerActivity>(Intent().putExtra("url_trailer", Init().server + "watch"))
        val web = youtubeReady(screen.findViewById(R.id.youtube_player_view))
        assertFalse(shadowOf(web).lastLoadedUrl.orEmpty().contains("cueVideo"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.random_trailer_prg).visibility)
    }

    @Test
    fun avatarMakerAndDanceOpenTheirPageAndSaveADownload() {
        // Each card opens AvatarMaker with its own page, which the WebView loads.
        for ((card, page) in listOf(R.id.avatar_tab to "Api/avatar/index.html", R.id.anime_dance_tab to "Api/animedance/index.html")) {
            val next = waitStarted(open(R.id.anrplus_icon, card))
            assertEquals(Init().server + page, next.getStringExtra("murl"))
            val maker = start<AvatarMaker>(next)
            val web = maker.findViewById<WebView>(R.id.openingwv)
            assertEquals(Init().server + page, shadowOf(web).lastLoadedUrl)
            // Plays a download from the page; the screen answers by starting a view intent for an
            // external link.
            shadowOf(web).downloadListener.onDownloadStart(Init().server + "img/avatar.png", "AnimeRoll /5.X", "", "image/png", 1)
            val link = waitStarted(maker)
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertTrue(link.dataString!!.startsWith("https://avatars.example/avatar_gen.php?t="))
        }
    }

    @Test
    fun sponsorBannerOnlyForUnpaidUsers() {
        val main = open(R.id.anrplus_icon)
        val banner = main.findViewById<View>(R.id.sponsor_container)
        // For an unpaid user the banner appears; tapping it opens the sponsor page for the current
        // language.
        assertTrue(idleUntil { banner.visibility == View.VISIBLE })
        banner.performClick()
        assertEquals(Init().server + "sponsor/en", nextStarted(main)!!.dataString)

        // With the paid flag set, the sponsor section is gone and the banner is not shown.
        Perf(app).setPrefInt("time", 1)
        val paid = open(R.id.anrplus_icon)
        settle()
        assertEquals(View.GONE, paid.findViewById<View>(R.id.linearLayout_sponsor).visibility)
        assertFalse(paid.findViewById<View>(R.id.sponsor_container).isShown)
    }

    @Test
    fun subscriptionListsBenefitsBillingUnsupportedLeavesUnpaid() {
        val main = open(R.id.anrplus_icon, R.id.anime_premium_tab)
        val next = nextStarted(main)!!
        assertEquals(Subscription::class.java.name, next.component!!.className)
        val sub = start<Subscription>(next)
        // Billing is not available under Robolectric, so the billing_unsupported dialog appears.
        assertTrue(idleUntil { dialogTexts().contains(sub.getString(R.string.billing_unsupported)) })
        val titles = rows(list(sub, R.id.premium_content_recycler), R.id.thum_title_prem)
        // Four benefit rows, in this order.
        assertEquals(listOf(R.string.no_ads_prem, R.string.advance_filters_prem, R.string.export_to_cvs_prem, R.string.premium_badge_m).map { sub.getString(it) }, titles)
        assertFalse(Init().isPremium(sub))
        // With billing unsupported, neither the subscribe button nor its progress shows, and the
        // user stays unpaid.
        assertFalse(sub.findViewById<View>(R.id.subBtn).isShown || sub.findViewById<View>(R.id.premPrg).isShown)
        assertNotEquals(sub.getString(R.string.already_subs), sub.findViewById<TextView>(R.id.premium_title).text.toString())

        // A paid user sees the already-subscribed title and a manage button instead.
        Perf(app).setPrefInt("time", 1)
        val paid = start<Subscription>()
        assertEquals(paid.getString(R.string.already_subs), paid.findViewById<TextView>(R.id.premium_title).text.toString())
        assertEquals(paid.getString(R.string.manage_sub), paid.findViewById<TextView>(R.id.subBtn).text.toString())
    }

    @Test
    fun mangaOverviewOfAnUnknownMangaShowsTheConnectionError() {
        var manga: MangaModel? = null
        RestFunctions().getRandomManga { manga = it }
        assertTrue(idleUntil { manga != null })
        // A copy with malID "0", which the backend does not know, must end in the noConnection
        // dialog with the progress hidden.
        val screen = start<MangaActivity>(Intent().putExtra("manga", manga!!.copy(malID = "0")))
        assertTrue(idleUntil { dialogTexts().contains(screen.getString(R.string.noConnection)) })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ovrmanga_Prg).visibility)
    }

    @Test
    fun mangaOverviewInArabicTranslatesEachGenre() {
        var manga: MangaModel? = null
        RestFunctions().getManga("5001") { manga = it } // Action and Fantasy
        assertTrue(idleUntil { manga != null })
        // The locale is set back to English in finally, so later tests do not run in Arabic.
        Lingver.getInstance().setLocale(app, "ar")
        try {
            val screen = start<MangaActivity>(Intent().putExtra("manga", manga!!))
            val genres = screen.findViewById<TextView>(R.id.genres_tags_manga)
            assertTrue(idleUntil { genres.text.isNotEmpty() })
            val arabic = screen.resources.getStringArray(R.array.arabic_genres)
            // Action and Fantasy map to entries 0 and 4 of the Arabic genre array, and the view
            // shows them in Kotlin's list format, such as "[a, b]".
            assertEquals(listOf(arabic[0], arabic[4]).toString(), genres.text.toString())
        } finally {
            Lingver.getInstance().setLocale(app, "en")
        }
    }

    @Test
    fun aes256WithInitSecretRoundTripsAndIsStable() {
        val secret = Init().secret
        val text = "1001"
        // Encryption with the same key is deterministic, so Crypto and AES256 give the same text
        // and the same id always yields the same link.
        val sealed = Crypto.aesEncrypt(text, secret)
        assertNotEquals(text, sealed.trim())
        assertEquals(sealed, AES256.encrypt(text, secret)) // the same id gives the same link
        assertEquals(text, Crypto.aesDecrypt(sealed, secret))
        // The sealed text survives URL encoding and decoding, as it does when sent in a query.
        assertEquals(text, AES256.decrypt(URLDecoder.decode(URLEncoder.encode(sealed, "utf-8"), "utf-8"), secret))
        // A key one character shorter makes AES256.encrypt throw.
        assertNotNull(runCatching { AES256.encrypt(text, secret.drop(1)) }.exceptionOrNull())
    }
}
