/*
 * Exercises the anime detail screen, AnimeInfo, and the fragments behind its tabs, under
 * Robolectric against the backend that AppTest starts. Each test opens the screen through info()
 * with an anime and, for signed-in actions, a user. It then switches tabs, waits for lists to
 * fill, clicks rows or menu items, and reads the intents, dialogs and toasts that result.
 * Server-side effects are read back through RestFunctions while idleUntil keeps the main looper
 * running until the reply comes. rebuilt() detaches and reattaches a fragment to check that a
 * rebuilt view shows its list once, not appended to the rows it had before.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvotia.AnimeRoulette.Classes.Crypto
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Fragments.AnimeChars
import com.pelvotia.AnimeRoulette.Fragments.EpisodesFragment
import com.pelvotia.AnimeRoulette.Fragments.Openings
import com.pelvotia.AnimeRoulette.Fragments.Recommendations
import com.pelvotia.AnimeRoulette.Fragments.WatchServices
import com.pelvotia.AnimeRoulette.Fragments.WhereToWatch
import com.pelvotia.AnimeRoulette.Fragments.videosFragment
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.CheckFav
import com.pelvotia.AnimeRoulette.User.Model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class AnimeInfoTest : ListScreenTest() {

    private fun info(anime: AnimeModel, user: User? = null): AnimeInfo {
        // The cast to Serializable? picks that putExtra overload, so a null user, the guest case,
        // goes in as a null extra.
        val info = start<AnimeInfo>(Intent().putExtra("anime", anime).putExtra("user", user as Serializable?))
        // The condition never holds, so this waits out the full 1500 ms and lets the screen's
        // first requests answer before a test acts on it.
        waitFor(1500) { false }
        return info
    }

    private fun shown(info: AnimeInfo, id: Int, atLeast: Int = 1): RecyclerView {
        // A missing view or adapter counts as 0 rows, so the wait goes on until the list is both
        // inflated and holds at least [atLeast] rows.
        waitFor { (info.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) >= atLeast }
        return info.findViewById(id)
    }

    /** Builds [f]'s view again while the fragment stays, as a return from the back stack does; the count of its list [id]. */
    private fun rebuilt(f: Fragment, id: Int): Int {
        // commitNow runs each transaction at once: detach destroys the view but keeps the fragment
        // instance and its fields, and attach builds a new view from them, so a count above the
        // first load means rows were added twice.
        f.parentFragmentManager.run { beginTransaction().detach(f).commitNow(); beginTransaction().attach(f).commitNow() }
        // Gives any requests the new view starts time to answer before counting.
        waitFor(1500) { false }
        return f.requireView().findViewById<RecyclerView>(id).adapter!!.itemCount
    }

    private fun favCheck(user: User, id: String): CheckFav {
        var c: CheckFav? = null
        // The reply arrives through the callback on the main looper; if none comes within
        // idleUntil's 10 s, c stays null and the !! below fails the test.
        RestFunctions().FavCheck(id, user.user_id) { c = it }
        idleUntil { c != null }
        return c!!
    }

    private fun posts(user: User): List<AnrClubModel>? {
        // A separate flag ends the wait because null is itself a reply here: a user with no posts
        // gets null, as the removal check below expects.
        var done = false
        var list: List<AnrClubModel>? = null
        // The user's own id is passed both as the author and as the one asking, from offset "0",
        // with a ProgressBar the call takes.
        RestFunctions().getPostById(user.user_id, user.user_id, "0", ProgressBar(app)) { list = it; done = true }
        idleUntil { done }
        return list
    }

    @Test
    fun headerAndOverviewShowTheAnime() {
        val info = info(anime("1001"))
        // The studio is waited for as a sign that the overview's reply has been bound; the other
        // fields are then checked in one snapshot.
        waitFor { texts(info.window.decorView).contains("Studio Lantern") }
        val seen = texts(info.window.decorView)
        listOf("Paper Compass", "TV", "8.31", "Action,Sci-Fi", "Finished Airing", "13", "PG-13 - Teens 13 or older", "Manga")
            .forEach { assertTrue(it, it in seen) }
        assertTrue(seen.any { it.startsWith("Koshi Noshi fights through a city of rivals") })
    }

    @Test
    fun similarTabListsAnimeOfLikeGenreAndOpensThem() {
        val info = info(anime("1001")) // Action, Sci-Fi
        // Tab 1 is Similar; the tests also use 2 for Episodes, 3 for Videos and 4 for Watch on.
        tab(info, R.id.tab_layout, 1)
        val list = shown(info, R.id.rec_view_anime)
        val similar = titles(list)
        // The open anime is left out of its own similar list.
        assertTrue("Paper Compass" !in similar)
        assertEquals("Clockwork Orbit", similar[0]) // Action and Sci-Fi, TV, the nearest score
        bound(list, 0).findViewById<View>(R.id.thumbnail).performClick()
        // Clicking a row's thumbnail starts AnimeInfo again, with the chosen anime as its "anime"
        // extra.
        assertEquals("Clockwork Orbit", (started(info, AnimeInfo::class.java)!!.getSerializableExtra("anime") as AnimeModel).title)
        assertEquals(similar.size, rebuilt(info.supportFragmentManager.fragments.single { it is Recommendations }, R.id.rec_view_anime))
    }

    @Test
    fun episodesTenMorePerPressAndSearchDialog() {
        val info = info(anime("1001")) // 13 episodes
        tab(info, R.id.tab_layout, 2)
        val list = shown(info, R.id.episodes_recycler)
        // Of 13 episodes, the first page shows 10.
        assertEquals((1..10).map { "Episode $it" }, titles(list))
        info.findViewById<Button>(R.id.loadMoreEp).performClick()
        // One press loads the other 3: 10 + 3 = 13, not a second page of 10.
        assertEquals((1..13).map { "Episode $it" }, titles(list))
        // Row 12 is Episode 13; its thumbnail opens a dialog whose item 1 leads to a web search.
        bound(list, 12).findViewById<View>(R.id.thumbnail).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val url = nextStarted(info)!!.dataString!!
        // Only the start and the end are fixed, so whatever the screen puts between "Episode" and
        // the number is not checked.
        assertTrue(url, url.startsWith("https://www.youtube.com/results?search_query=Paper%20Compass%20Episode") && url.endsWith("13"))

        // One episode: load more adds no second "Episode 1" and hides itself.
        val movie = info(anime("1002"))
        tab(movie, R.id.tab_layout, 2)
        val one = shown(movie, R.id.episodes_recycler)
        val more = movie.findViewById<Button>(R.id.loadMoreEp)
        more.performClick()
        assertEquals(listOf("Episode 1"), titles(one))
        assertEquals(View.GONE, more.visibility)
        // The 13-episode tab, its view built again after a load more: the first page, once.
        assertEquals(10, rebuilt(info.supportFragmentManager.fragments.single { it is EpisodesFragment }, R.id.episodes_recycler))
    }

    @Test
    fun videosTabPlaysPromoInTrailerScreen() {
        val info = info(anime("1002"))
        tab(info, R.id.tab_layout, 3)
        // Waits for both promos before reading their titles.
        val list = shown(info, R.id.promo_recycler, 2)
        assertEquals(listOf("PV 1", "PV 2"), titles(list, R.id.promo_title))
        bound(list, 1).findViewById<View>(R.id.container_promo).performClick()
        // A promo row opens RandomTrailerActivity with the promo's address in "url_trailer".
        val trailer = started(info, RandomTrailerActivity::class.java)!!
        assertTrue(trailer.getStringExtra("url_trailer")!!.endsWith("watch?v=h4dmcvoWP6f"))
        assertEquals(2, rebuilt(info.supportFragmentManager.fragments.single { it is videosFragment }, R.id.promo_recycler))
    }

    @Test
    fun watchOnTabLinksStreamsOrOffersARequest() {
        val info = info(anime("1001"))
        tab(info, R.id.tab_layout, 4)
        val list = shown(info, R.id.services_recycleViewer, 3)
        // Rows come in this order, so row 1 is Netflix.
        assertEquals(listOf("Hidive", "Netflix", "Prime Video"), titles(list, R.id.thum_title_whereToWatch))
        bound(list, 1).findViewById<View>(R.id.container_whereWatch).performClick()
        // The stream link ends with the service name and the anime's id.
        assertTrue(nextStarted(info)!!.dataString!!.endsWith("stream/netflix/1001"))

        val none = info(anime("1036")) // no streams
        tab(none, R.id.tab_layout, 4)
        // With no services, the empty view replaces the list and offers the request button.
        waitFor { none.findViewById<View>(R.id.emptyList)?.visibility == View.VISIBLE }
        none.findViewById<Button>(R.id.requestStream).performClick()
        // The request's reply opens a dialog with the feedback text.
        waitFor { app.getString(R.string.feedback) in dialogTexts() }
        assertTrue(app.getString(R.string.feedback) in dialogTexts())
    }

    /** Leaving the Watch on tab before its reply arrives: the stream reply (no streams), then the report's. */
    @Test
    fun watchOnTabLeftBeforeTheReplyArrives() {
        val fm = info(anime("1036")).supportFragmentManager
        // Adds a new WatchServices straight to the content view, bypassing the tab, so the test
        // decides when it leaves.
        fun watch() = WatchServices().also { fm.beginTransaction().add(android.R.id.content, it).commitNow() }
        // Removes the fragment, then waits 1500 ms so that any reply meant for it arrives after it
        // has gone.
        fun leave(f: Fragment) { fm.beginTransaction().remove(f).commitNow(); waitFor(1500) { false } }
        // The first instance leaves at once, before its stream reply; the late reply finds a
        // fragment with no view, and the test passes only if that does not crash.
        leave(watch())
        val watch = watch()
        waitFor { watch.view?.findViewById<View>(R.id.emptyList)?.visibility == View.VISIBLE }
        // The second instance waits for its empty view, sends a request and leaves before the
        // report's reply comes.
        watch.requireView().findViewById<Button>(R.id.requestStream).performClick()
        leave(watch)
        // The report's reply, arriving after the fragment has left, opens no feedback dialog.
        assertFalse(app.getString(R.string.feedback) in dialogTexts())
    }

    @Test
    fun watchOnTabServerErrorOffersARequest() {
        val info = info(anime("1001"))
        // The tab opens while the server fails, and the error shows as the same empty view as
        // having no streams.
        whileServerFails {
            tab(info, R.id.tab_layout, 4)
            waitFor { info.findViewById<View>(R.id.emptyList)?.visibility == View.VISIBLE }
        }
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.emptyList).visibility)
    }

    @Test
    fun actionsFavouriteRecommendShareExportPick() {
        val user = newUser()
        val a = anime("1001")
        // info is reassigned on reopening, so later actions act on the reopened screen.
        var info = info(a, user)
        // Like adds a favourite; the dialog text is waited for as the sign the server answered.
        shadowOf(info).clickMenuItem(R.id.like_icon)
        waitFor { app.getString(R.string.addedToFav) in dialogTexts() }
        // Recommend both marks the anime and shares it to the club as one post of type 1.
        shadowOf(info).clickMenuItem(R.id.rec_icon)
        waitFor { app.getString(R.string.shared_to_social) in dialogTexts() }
        // found is the favourite flag and foundsug the recommendation flag, both read back from
        // the server.
        assertTrue(favCheck(user, "1001").found)
        assertTrue(favCheck(user, "1001").foundsug)
        val post = posts(user)!!.single()
        assertEquals(1, post.type)
        assertEquals("Paper Compass", post.anime_name)

        info = info(a, user) // reopened: the icons now read "on", so each tap turns it off
        shadowOf(info).clickMenuItem(R.id.like_icon)
        waitFor { app.getString(R.string.removedFromFav) in dialogTexts() }
        shadowOf(info).clickMenuItem(R.id.rec_icon)
        // The recommendation's removal is awaited by polling the server flag rather than a dialog.
        waitFor { !favCheck(user, "1001").foundsug }
        assertFalse(favCheck(user, "1001").found)
        // No posts left reads as null, not as an empty list.
        assertNull(posts(user))

        shadowOf(info).clickMenuItem(R.id.share_icon)
        // The share goes out through a chooser, which holds the share intent itself under
        // EXTRA_INTENT.
        val share = nextStarted(info)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.check, "Paper Compass"), share.getStringExtra(Intent.EXTRA_TEXT))

        info.findViewById<View>(R.id.add_fab).performClick()
        val export = nextStarted(info)!!
        // The export link carries the id after "i=", URL-encoded and AES-encrypted with
        // Init().secret; URL-decoding and then decrypting gives back 1001.
        assertEquals("1001", Crypto.aesDecrypt(URLDecoder.decode(export.dataString!!.substringAfter("i="), "utf-8"), Init().secret))

        shadowOf(info).clickMenuItem(R.id.addrec_icon)
        val pick = started(info, PickRecommendation::class.java)!!
        // The signed-in user is passed on to PickRecommendation.
        assertEquals(user, pick.getSerializableExtra("user"))

        val guest = info(a)
        shadowOf(guest).clickMenuItem(R.id.addrec_icon)
        // A guest gets the login prompt, and no screen is started.
        assertTrue(app.getString(R.string.pleaseLogin) in dialogTexts())
        assertNull(started(guest, PickRecommendation::class.java))
    }

    @Test
    fun pickRecommendationSharesAPairPost() {
        val user = newUser()
        val pick = start<PickRecommendation>(Intent().putExtra("anime", anime("1001")).putExtra("user", user))
        val search = pick.findViewById<SearchView>(R.id.animeLike_search_user)
        search.setQuery("Frost", false)
        // "Frost" matches two titles; the wait holds until both suggestions have loaded.
        waitFor { (search.suggestionsAdapter.count) == 2 }
        // The listener is called directly with position 0, as a tap on the first suggestion would
        // call it.
        pick.findViewById<AutoCompleteTextView>(R.id.search_src_text).onItemClickListener.onItemClick(null, null, 0, 0)
        // The picked title fills the second slot; the open anime holds the first.
        assertEquals("Frost Harbor", pick.findViewById<TextView>(R.id.thum_title_animeLikeUser_2).text.toString())
        pick.findViewById<View>(R.id.share_animeLike_btn).performClick()
        waitFor { app.getString(R.string.shared_to_social) in dialogTexts() }
        val post = posts(user)!!.single()
        assertEquals(4, post.type)
        // A pair post joins both names and both ids with ";", the open anime first: "Paper
        // Compass;Frost Harbor" and "1001;1030".
        assertEquals("Paper Compass;Frost Harbor", post.anime_name)
        assertEquals("1001;1030", post.mal_id)
    }

    /** AnimeChars, WhereToWatch and Openings, which no screen hosts, each in a plain activity with an "anime" extra. */
    @Test
    fun unhostedFragmentsWorkWithAnAnimeExtra() {
        // A plain AppCompatActivity whose only input is the "anime" extra, so each fragment must
        // read its anime from the host's intent.
        fun host(f: Fragment): AppCompatActivity {
            val c = Robolectric.buildActivity(AppCompatActivity::class.java,
                Intent(app, AppCompatActivity::class.java).putExtra("anime", anime("1001")))
            // The theme is set on the not yet created activity, so it is in place before setup()
            // runs onCreate.
            c.get().setTheme(R.style.AppTheme)
            val a = c.setup().get()
            a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            return a
        }
        val chars = host(AnimeChars())
        waitFor { (chars.findViewById<RecyclerView>(R.id.animechars_recycler).adapter!!.itemCount) == 3 }
        assertEquals(listOf("Koshi Noshi", "Renha Yushi", "Jinrenai Yuto"), titles(chars.findViewById(R.id.animechars_recycler)))
        // single() holds because the host carries only this fragment.
        assertEquals(3, rebuilt(chars.supportFragmentManager.fragments.single(), R.id.animechars_recycler))

        val watch = host(WhereToWatch())
        val services = watch.findViewById<RecyclerView>(R.id.whereToWatch_recycler)
        waitFor { services.adapter!!.itemCount == 3 }
        assertEquals(listOf("Hidive", "Netflix", "Prime Video"), titles(services, R.id.thum_title_whereToWatch))
        bound(services, 0).findViewById<View>(R.id.container_whereWatch).performClick()
        // Row 0 is Hidive; its link ends with the service name and the id.
        assertTrue(nextStarted(watch)!!.dataString!!.endsWith("stream/hidive/1001"))
        assertEquals(3, rebuilt(watch.supportFragmentManager.fragments.single(), R.id.whereToWatch_recycler))

        val openings = host(Openings())
        val refresher = openings.findViewById<SwipeRefreshLayout>(R.id.refresher)
        // Every event shares t as its down time; the event times step 10 ms per move.
        val t = SystemClock.uptimeMillis()
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        // Twenty moves of 60 px drag from y 50 to y 1250, a 1200 px pull, well past the distance
        // that starts a refresh.
        for (y in 1..20) refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 10, MotionEvent.ACTION_MOVE, 100f, 50f + y * 60, 0))
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, 1250f, 0))
        // Lets the release and the animation steps that follow it run.
        waitFor(1000) { false }
        assertTrue(refresher.isRefreshing)
        // Robolectric steps the spinner's animation without drawing it, so its end, which tells the listener, is played here.
        val spinner = (0 until refresher.childCount).map { refresher.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        // View.onAnimationEnd is protected, so it is made accessible and called on the spinner by
        // reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        assertFalse(refresher.isRefreshing) // the listener ran and cleared the spinner
        // The refresh listener showed the openings' progress view.
        assertEquals(View.VISIBLE, openings.findViewById<View>(R.id.op_Prg).visibility)
    }

    /** Removing a favourite with a token the server refuses shows the error toast. */
    @Test
    fun refusedFavouriteRemovalShowsAnError() {
        val user = newUser()
        var added: Boolean? = null
        // The favourite is first added with the valid token, so the screen opens with the icon on.
        RestFunctions().addFav("Paper Compass", "1001", "", user.user_id, user.token) { added = it }
        idleUntil { added != null }
        // Same account, with a token the server refuses.
        val info = info(anime("1001"), user.copy(token = "wrong")) // the icon reads "on": a tap removes
        shadowOf(info).clickMenuItem(R.id.like_icon)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The refused removal reaches the screen as the unknownError toast.
        assertEquals(app.getString(R.string.unknownError), ShadowToast.getTextOfLatestToast())
    }

    /** Removing a recommendation that the server refuses (a stale token) shows the error on the open screen. */
    @Test
    fun refusedRecommendationRemovalShowsTheError() {
        val user = newUser()
        // A type 1 recommendation of 1001, posted with the valid token, so the recommend icon
        // opens on.
        post(user, 1, "1001")
        val info = info(anime("1001"), user.copy(token = "wrong"))
        shadowOf(info).clickMenuItem(R.id.rec_icon)
        // waitFor returns whether its condition held, and that result is asserted.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknownError) })
        // The post is still on the server after the refused removal.
        assertTrue(posts(user)!!.isNotEmpty())
    }

    /** A request that fails (an id the backend does not know: 404 or an empty answer; a refused token) reaches its caller as null or false. */
    @Test
    fun failedRequestsReachTheirCallersAsNullOrFalse() {
        // 999999 is an id the backend does not know.
        val info = info(anime("1001").copy(malID = "999999"))
        waitFor { app.getString(R.string.noConnection) in dialogTexts() }
        assertTrue(app.getString(R.string.noConnection) in dialogTexts()) // Overview: getAnime's 404
        tab(info, R.id.tab_layout, 3)
        // Tab 3, Videos, gets an empty answer and shows texterror2.
        waitFor { info.findViewById<View>(R.id.texterror2)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.texterror2).visibility) // Videos: an empty answer

        val stale = newUser().copy(token = "wrong")
        // A new account whose token is replaced, so the server refuses its requests.
        val withStale = info(anime("1001"), stale)
        // For this user the like starts as an add; the server refuses it and the screen shows
        // unknownError.
        shadowOf(withStale).clickMenuItem(R.id.like_icon)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.unknownError), ShadowToast.getTextOfLatestToast())
    }
}
