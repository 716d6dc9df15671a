/*
 * Drives the five tabs of the Roulette screen in MainActivity: spin, reveal, scratch card, rolling
 * carousel and swipe deck. Each tab's filters are checked by reading back what the backend
 * returned or what activity was started. The premium gate is checked the same way on every tab: a
 * plus filter first starts Subscription, and once the "time" preference is 1 the same action
 * starts nothing. Helpers feed real clicks, spinner picks and touch strokes, and advance the main
 * looper's clock so that animations and delayed work finish. whileServerFails swaps the backend
 * for one that always fails, and restores it even when an assertion fails.
 */
package com.pelvotia.AnimeRoulette

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.slider.RangeSlider
import com.google.android.material.tabs.TabLayout
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.skydoves.powerspinner.PowerSpinnerView
import com.sun.net.httpserver.HttpServer
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** Runs [block] while the backend's port answers every request with a server error (500). */
fun <T> whileServerFails(block: () -> T): T {
    // Stops the shared backend first so that its port is free for the failing server.
    Backend.shared().stop()
    // Binds on loopback at the backend's own port, so the app reaches this server without changing
    // its address; a backlog of 0 means the system default.
    val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.defaultPort()), 0)
    // A length of -1 sends the 500 with no body, and close ends the exchange.
    http.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
    http.start()
    // The finally frees the port and calls Backend.shared() again, even when the block throws or
    // an assertion fails.
    try { return block() } finally { http.stop(0); Backend.shared() }
}

/** The five tabs of the Roulette screen and the filter and premium rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class RouletteTest : AppTest() {

    /** MainActivity on its Roulette bottom tab, with the roulette [tab] picked by its icon. */
    private fun open(tab: Int): MainActivity {
        val main = start<MainActivity>()
        // The activity is given time to settle before the tab is tapped, then 800 ms of frames let
        // the tab's content come in.
        settle(500)
        main.findViewById<TabLayout>(R.id.tab_layout_roulette).getTabAt(tab)!!.view.performClick()
        frames(800)
        // Drains every intent started so far, so later calls to opened and startedSubscription see
        // only what the test itself causes.
        while (nextStarted(main) != null) Unit
        return main
    }

    /**
     * Moves the main looper's clock on by millis and runs every task that falls due in that time.
     */
    private fun frames(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The view's type comes from the call site, so main.view(R.id.x) can be passed straight to a
     * PowerSpinnerView parameter.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Opens [spinner]'s popup and taps the row that reads [text]. */
    private fun pick(spinner: PowerSpinnerView, text: String) {
        spinner.performClick()
        frames(300)
        val rows = spinner.getSpinnerRecyclerView()
        // The popup list is measured and laid out by hand at 1000 px wide with unbounded height,
        // so every row exists as a child to search; first throws if no row reads text.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        rows.layout(0, 0, 1000, rows.measuredHeight)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains(text) }
        row.performClick()
        frames(300)
    }

    /** A finger put down on [v] and moved through [points], in [v]'s own coordinates. */
    private fun stroke(v: View, points: List<Pair<Float, Float>>) {
        // All events share one down time and are 10 ms apart. The first point is DOWN and the last
        // is UP; a single point gives only DOWN, because the 0 branch is checked first.
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val e = MotionEvent.obtain(t, t + i * 10L, action, x, y, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        frames(100)
    }

    private fun swipe(v: View, toRight: Boolean) {
        val y = v.height / 2f
        val x0 = v.width / 2f
        // Eleven points run from the centre by a tenth of the width each. For a width of 1000 they
        // run from x 500 up to 1500, or down to -500, ending half a width past the edge.
        stroke(v, (0..10).map { x0 + (if (toRight) 1 else -1) * it * v.width / 10f to y })
    }

    /**
     * Any started intent that is not for AnimeInfo is used up and gives null; the cast of null to
     * AnimeModel? passes.
     */
    private fun opened(from: Activity): AnimeModel? = nextStarted(from)?.takeIf { it.component?.className == AnimeInfo::class.java.name }
        ?.getSerializableExtra("anime") as AnimeModel?

    private fun startedSubscription(from: Activity) = nextStarted(from)?.component?.className == Subscription::class.java.name

    @Test
    fun rouletteSpinShowsThePickAndOpensIt() {
        val main = open(0)
        val panel = main.view<View>(R.id.anime_info_roulette)
        assertEquals(View.INVISIBLE, panel.visibility)
        pick(main.view(R.id.spinnerGenres), "Action")
        main.view<View>(R.id.advanceR).performClick()
        val slider = main.view<RangeSlider>(R.id.seekBar)
        assertEquals(View.VISIBLE, main.view<View>(R.id.advanceSeekbar).visibility)
        // The slider's range is 1 to 13, which the loop below checks against each pick's episode
        // count.
        slider.setValues(1f, 13f)
        repeat(3) {
            main.view<View>(R.id.spin_btn).performClick()
            // The spin counts as done when the panel shows and the button is enabled again; three
            // spins check that this holds on repeat.
            assertTrue(idleUntil { panel.visibility == View.VISIBLE && main.view<View>(R.id.spin_btn).isEnabled })
            panel.performClick()
            val anime = opened(main)!!
            // The filters reached the backend: every pick is an Action anime of 1 to 13 episodes.
            assertTrue(anime.genre, anime.genre.contains("Action"))
            assertTrue(anime.episodes, anime.episodes.toInt() in 1..13)
            assertEquals(anime.title, main.view<TextView>(R.id.title_spin).text.toString())
            assertEquals(anime.score, main.view<TextView>(R.id.score_roulette).text.toString())
            assertEquals(anime.synopsis, main.view<TextView>(R.id.desc_spin).text.toString())
            assertEquals(anime.type, main.view<TextView>(R.id.type_roulette).text.toString())
        }
        assertNotNull(main.view<android.widget.ImageView>(R.id.poster).drawable)
        main.view<View>(R.id.want_watch).performClick()
        assertEquals(main.view<TextView>(R.id.title_spin).text.toString(), opened(main)!!.title)
    }

    @Test
    fun rouletteWithoutMatchSaysNoData() {
        val main = open(0)
        main.view<View>(R.id.advanceR).performClick()
        // A range of 0 to 0 episodes matches no anime, so the spin must end with the no_data toast
        // and the button enabled.
        main.view<RangeSlider>(R.id.seekBar).setValues(0f, 0f)
        main.view<View>(R.id.spin_btn).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, main.view<View>(R.id.anime_info_roulette).visibility)
        assertTrue(main.view<View>(R.id.spin_btn).isEnabled)
    }

    @Test
    fun rouletteServerErrorTurnsTheButtonBack() {
        val main = open(0)
        whileServerFails {
            main.view<View>(R.id.spin_btn).performClick()
            assertTrue(idleUntil { main.view<View>(R.id.spin_btn).isEnabled })
        }
        // The toast is read after the backend is back, so it holds what the failed spin showed.
        assertEquals(app.getString(R.string.unknownError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rouletteAdvancedPlusIsForPaidUsers() {
        val main = open(0)
        main.view<View>(R.id.advanceP).performClick()
        main.view<View>(R.id.spin_btn).performClick()
        // Without the "time" preference, a spin in plus mode starts Subscription and leaves the
        // panel hidden.
        settle(500)
        assertTrue(startedSubscription(main))
        assertEquals(View.INVISIBLE, main.view<View>(R.id.anime_info_roulette).visibility)
        // Simple mode has no gate.
        main.view<View>(R.id.simpleR).performClick()
        main.view<View>(R.id.spin_btn).performClick()
        assertTrue(idleUntil { main.view<View>(R.id.anime_info_roulette).visibility == View.VISIBLE })
        assertNull(nextStarted(main))

        // With "time" at 1 the same plus-mode spin runs and gives a Movie, and nothing is started.
        Perf(app).setPrefInt("time", 1)
        main.view<View>(R.id.advanceP).performClick()
        pick(main.view(R.id.spinnertypesplus), "Movie")
        pick(main.view(R.id.spinnerStatusRoulette), "crunchyroll")
        main.view<View>(R.id.spin_btn).performClick()
        assertTrue(idleUntil { main.view<TextView>(R.id.type_roulette).text.toString() == "Movie" })
        assertNull(nextStarted(main))
    }

    @Test
    fun revealShowsASynopsisAndOpensItsAnime() {
        val main = open(1)
        val text = main.view<TextView>(R.id.overView_txt_reveal)
        val reveal = main.view<View>(R.id.reveal_btn)
        assertTrue(idleUntil { reveal.visibility == View.VISIBLE })
        val first = text.text.toString()
        var next = first
        // Retries at most five times and stops once the synopsis differs; return@repeat only skips
        // the body of the remaining turns.
        repeat(5) {
            if (next != first) return@repeat
            main.view<View>(R.id.reveal_btn_retry).performClick()
            assertEquals(View.INVISIBLE, reveal.visibility)
            assertTrue(idleUntil { reveal.visibility == View.VISIBLE })
            next = text.text.toString()
        }
        assertTrue(next.isNotBlank() && next != first)
        reveal.performClick()
        assertEquals(next, opened(main)!!.synopsis)
    }

    @Test
    fun revealWhoseFetchFailsOffersRetry() {
        // The backend is down before the tab opens, so the first fetch fails; the finally brings
        // it back even if an assertion in the block fails.
        Backend.shared().stop()
        val main = try {
            open(1).also {
                assertTrue(idleUntil { it.view<View>(R.id.reveal_btn_retry).visibility == View.VISIBLE })
                assertEquals(View.GONE, it.view<View>(R.id.reveal_Prg).visibility)
                assertEquals(View.INVISIBLE, it.view<View>(R.id.reveal_btn).visibility)
            }
        } finally {
            Backend.shared()
        }
        main.view<View>(R.id.reveal_btn_retry).performClick()
        assertTrue(idleUntil { main.view<View>(R.id.reveal_btn).visibility == View.VISIBLE })
        assertTrue(main.view<TextView>(R.id.overView_txt_reveal).text.isNotBlank())
    }

    /** Scratches [card] row by row until the open button shows. */
    private fun scratch(main: Activity, card: View) {
        // Rows are 20 dp apart, starting half a row down. At density 1 and a height of 100, y runs
        // 10, 30, 50, 70, 90, which gives ten points in one zigzag stroke.
        val step = 20 * card.resources.displayMetrics.density
        var y = step / 2
        val points = ArrayList<Pair<Float, Float>>()
        while (y < card.height) {
            points.add(0f to y); points.add(card.width.toFloat() to y); y += step
        }
        assertEquals(View.INVISIBLE, main.view<View>(R.id.open_btn).visibility)
        stroke(card, points)
    }

    @Test
    fun scratchCardOpensAfterHalfIsScratched() {
        val main = open(2)
        val card = main.view<View>(R.id.scratch_image)
        assertTrue(idleUntil { card.visibility == View.VISIBLE })
        assertTrue(card.width > 0)
        // A stroke along a quarter of the top edge is too little to show the open button.
        stroke(card, listOf(1f to 1f, card.width / 4f to 1f))
        assertEquals(View.INVISIBLE, main.view<View>(R.id.open_btn).visibility)
        scratch(main, card)
        assertEquals(View.VISIBLE, main.view<View>(R.id.open_btn).visibility)
        assertEquals(View.VISIBLE, main.view<View>(R.id.btn_retry).visibility)
        main.view<View>(R.id.open_btn).performClick()
        assertNotNull(opened(main))
        // Retry covers a new card and hides the buttons until it is scratched again.
        main.view<View>(R.id.btn_retry).performClick()
        settle()
        assertEquals(View.INVISIBLE, main.view<View>(R.id.open_btn).visibility)
        scratch(main, card)
        main.view<View>(R.id.open_btn).performClick()
        assertNotNull(opened(main))
    }

    @Test
    fun scratchFiltersAreForPaidUsers() {
        val main = open(2)
        val card = main.view<View>(R.id.scratch_image)
        assertTrue(idleUntil { card.visibility == View.VISIBLE })
        main.view<View>(R.id.advanceP_scratch).performClick()
        pick(main.view(R.id.spinnerScratch_genres), "Romance")
        assertTrue(startedSubscription(main))

        Perf(app).setPrefInt("time", 1)
        main.view<View>(R.id.simpleR_scratch).performClick()
        main.view<View>(R.id.advanceP_scratch).performClick()
        pick(main.view(R.id.spinnerScratch_genres), "Romance")
        pick(main.view(R.id.spinnerScratch_rating), "8")
        assertNull(nextStarted(main))
        main.view<View>(R.id.btn_retry).performClick()
        settle()
        scratch(main, card)
        main.view<View>(R.id.open_btn).performClick()
        val anime = opened(main)!!
        assertTrue(anime.genre, anime.genre.contains("Romance"))
        assertTrue(anime.score, anime.score.toDouble() >= 8)
    }

    @Test
    fun rollingRollsToARandomAnimeAndOpensIt() {
        val main = open(3)
        val picker = main.view<RecyclerView>(R.id.picker)
        val roll = main.view<View>(R.id.roll_btn)
        assertTrue(idleUntil { roll.visibility == View.VISIBLE && picker.adapter!!.itemCount > 1 })
        roll.performClick()
        frames(3000)
        val centre = picker.width / 2f
        // Picks the child whose centre lies nearest the picker's centre; a position of at least 1
        // shows that the roll moved past the first item.
        val item = (0 until picker.childCount).map { picker.getChildAt(it) }
            .minByOrNull { Math.abs((it.left + it.right) / 2f - centre) }!!
        assertTrue(picker.getChildAdapterPosition(item) >= 1)
        assertEquals(app.getString(R.string.spin_again), (roll as TextView).text.toString())
        item.findViewById<View>(R.id.thumbnail_discret).performClick()
        assertEquals(item.findViewById<TextView>(R.id.thum_title_discret).text.toString(), opened(main)!!.title)

        main.view<View>(R.id.advanceP_roll).performClick()
        pick(main.view(R.id.spinnerRoll_genres), "Sports")
        assertTrue(startedSubscription(main))
        Perf(app).setPrefInt("time", 1)
        // A genre without anime empties the carousel.
        pick(main.view(R.id.spinnerRoll_genres), "Music")
        settle(); frames(100)
        assertEquals(0, picker.childCount)
        pick(main.view(R.id.spinnerRoll_genres), "Sports")
        assertNull(nextStarted(main))
        assertTrue(idleUntil { picker.adapter!!.itemCount > 0 && picker.childCount > 0 })
        picker.getChildAt(0).findViewById<View>(R.id.thumbnail_discret).performClick()
        assertTrue(opened(main)!!.genre.contains("Sports"))
    }

    @Test
    fun swipeRightOpensLeftMovesOnAndAnEmptyDeckLoadsMore() {
        val main = open(4)
        val deck = main.view<RecyclerView>(R.id.stack_view)
        val manager = deck.layoutManager as CardStackLayoutManager
        assertTrue(idleUntil { deck.adapter!!.itemCount > 0 && deck.childCount > 0 })
        val count = deck.adapter!!.itemCount
        swipe(deck, toRight = false)
        assertEquals(1, manager.topPosition)
        assertNull(nextStarted(main))
        val top = texts(deck.layoutManager!!.findViewByPosition(1)!!)
        swipe(deck, toRight = true)
        assertTrue(top.contains(opened(main)!!.title))
        ShadowLog.clear()
        // Together with the two swipes above, this makes count swipes, so the last card leaves the
        // deck.
        repeat(count - 2) { swipe(deck, toRight = false) }
        // The last card gone, the deck asks for the next page (offset 20) with a random genre, and shows that page anew.
        val filter = ShadowLog.getLogsForTag("COUNT").single().msg.trim('[', ']').split(", ")
        var page: List<AnimeModel>? = null
        RestFunctions().TvWorker("20", ProgressBar(app), ArrayList(filter)) { page = it }
        assertTrue(idleUntil { page != null })
        frames(100)
        // The new page starts the deck again at position 0.
        assertEquals(0, manager.topPosition)
        assertEquals(page!!.size, deck.adapter!!.itemCount)
        page!!.firstOrNull()?.let { assertTrue(texts(manager.findViewByPosition(0)!!).contains(it.title)) }
    }

    @Test
    fun swipeFiltersAreForPaidUsers() {
        val main = open(4)
        val deck = main.view<RecyclerView>(R.id.stack_view)
        assertTrue(idleUntil { deck.adapter!!.itemCount > 0 })
        main.view<View>(R.id.advanceP_Swipe).performClick()
        pick(main.view(R.id.spinnerSwipe_genres), "Horror")
        assertTrue(startedSubscription(main))
        Perf(app).setPrefInt("time", 1)
        pick(main.view(R.id.spinnerSwipe_genres), "Horror")
        assertNull(nextStarted(main))
        assertTrue(idleUntil { deck.childCount > 0 && deck.adapter!!.itemCount > 0 })
        swipe(deck, toRight = true)
        assertTrue(opened(main)!!.genre.contains("Horror"))
    }
}
