package com.pelvotia.AnimeRoulette

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.Discover.Animes
import com.pelvotia.AnimeRoulette.Fragments.New
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Profile
import com.skydoves.powerspinner.PowerSpinnerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The helpers of DiscoverTest and AnimeInfoTest: lists, tabs, started screens and the anime the screens are given. */
abstract class ListScreenTest : AppTest() {
    /** Like idleUntil, but the main looper's clock also moves on (frames, animations, delays). */
    fun waitFor(millis: Long = 10000, done: () -> Boolean): Boolean =
        idleUntil(millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** Row [i] of [list] as the list shows it, wherever it is scrolled: a holder of its adapter bound to that position. */
    @Suppress("UNCHECKED_CAST")
    fun bound(list: RecyclerView, i: Int): View {
        val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(list, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }

    fun titles(list: RecyclerView, id: Int = R.id.thum_title) =
        (0 until list.adapter!!.itemCount).map { bound(list, it).findViewById<TextView>(id).text.toString() }

    /** Taps tab [i] and lets the pager settle on it. */
    fun tab(activity: Activity, tabs: Int, i: Int) {
        activity.findViewById<TabLayout>(tabs).getTabAt(i)!!.view.performClick()
        waitFor(1000) { false }
    }

    /** The next activity [from] started whose class is [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent? =
        generateSequence { nextStarted(from) }.firstOrNull { it.component?.className == cls.name }

    /** One anime as the backend gives it to the lists. */
    fun anime(id: String): AnimeModel {
        var a: AnimeModel? = null
        RestFunctions().getAnime(id) { a = it }
        idleUntil { a != null }
        return a!!
    }
}

@RunWith(RobolectricTestRunner::class)
class DiscoverTest : ListScreenTest() {

    private fun discover(): MainActivity {
        val main = start<MainActivity>()
        main.buttomNav.findViewById<View>(R.id.tv_icon).performClick()
        waitFor(1000) { false }
        return main
    }

    private fun list(a: Activity, id: Int, atLeast: Int): RecyclerView {
        waitFor { (a.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) >= atLeast }
        return a.findViewById(id)
    }

    private fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor(2500) { false }
    }

    @Test
    fun tvBrowseBySpinnersPagesAndOpensAnime() {
        val main = discover()
        // Action, TV, 6+, finished: 21 match, 20 a page.
        val list = list(main, R.id.topRated, 21)
        scrollToEnd(list)
        val all = titles(list)
        assertEquals(21, all.size)
        assertEquals(21, all.toSet().size)
        assertEquals("Rusty Meadow", all[0])
        main.findViewById<PowerSpinnerView>(R.id.spinnerTv_status).selectItemByIndex(0) // "Airing now"
        waitFor { list.adapter!!.itemCount == 4 }
        waitFor(1500) { false }
        assertEquals(listOf("Clockwork Harbor", "Ember Academy", "Rusty Compass", "Starlit Railway"), titles(list))
        bound(list, 1).findViewById<View>(R.id.thumbnail).performClick()
        val info = started(main, AnimeInfo::class.java)!!
        assertEquals("Ember Academy", (info.getSerializableExtra("anime") as AnimeModel).title)
    }

    /** A view made anew for the same fragment shows the same rows once, not the page again after them. */
    @Test
    fun tvBrowseViewRecreatedShowsTheSameRows() {
        val main = start<MainActivity>()
        val animes = Animes()
        main.supportFragmentManager.beginTransaction().replace(R.id.container, animes).commitNow()
        waitFor(2500) { false }
        val first = titles(list(main, R.id.topRated, 20))
        main.supportFragmentManager.beginTransaction().detach(animes).commitNow()
        main.supportFragmentManager.beginTransaction().attach(animes).commitNow()
        waitFor(2500) { false }
        assertEquals(first, titles(main.findViewById(R.id.topRated)))
    }

    @Test
    fun newAnimeLoadsTwentyMoreOnScroll() {
        val main = discover()
        tab(main, R.id.tab_layout, 1)
        val list = list(main, R.id.NewAnimeList, 20)
        assertEquals("Midnight Academy", titles(list)[0])
        scrollToEnd(list)
        scrollToEnd(list)
        val all = titles(list)
        assertEquals(48, all.size)
        assertEquals(48, all.toSet().size)
        assertEquals("Azure Circus", all[20]) // newest first: the second page starts with the 21st
    }

    /** New anime with its view built again while the fragment stays, as on a return from the back stack: the first page, each anime once. */
    @Test
    fun newAnimeViewBuiltAgainListsTheFirstPageOnce() {
        val main = discover()
        tab(main, R.id.tab_layout, 1)
        list(main, R.id.NewAnimeList, 20)
        val new = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single { it is New }
        new.parentFragmentManager.run { beginTransaction().detach(new).commitNow(); beginTransaction().attach(new).commitNow() }
        waitFor(1500) { false }
        val again = titles(new.requireView().findViewById(R.id.NewAnimeList))
        assertEquals(20, again.toSet().size)
        assertEquals(20, again.size)
    }

    @Test
    fun streamingServiceSpinnerListsItsTitles() {
        val main = discover()
        tab(main, R.id.tab_layout, 2)
        val list = list(main, R.id.topGenres, 19)
        scrollToEnd(list)
        assertEquals(19, list.adapter!!.itemCount) // all of crunchyroll's titles, once
        assertEquals("Frost Harbor", titles(list)[0])
        main.findViewById<PowerSpinnerView>(R.id.spinnerGenres_discover).selectItemByIndex(1) // netflix
        waitFor { list.adapter!!.itemCount == 18 }
        val netflix = titles(list)
        assertEquals(18, netflix.size)
        assertEquals("Clockwork Harbor", netflix[0])
        assertTrue("Frost Harbor" !in netflix)
        bound(list, 0).findViewById<View>(R.id.thumbnail).performClick()
        assertTrue(nextStarted(main)!!.dataString!!.endsWith("stream/netflix/1039"))
    }

    @Test
    fun forYouRecommendsFromFavouritesAndAsksGuestToLogIn() {
        val guest = discover()
        tab(guest, R.id.tab_layout, 3)
        assertTrue(dialogTexts().contains(app.getString(R.string.pleaseLogin)))

        val user = newUser()
        var added: Boolean? = null
        RestFunctions().addFav("Rusty Circus", "1004", "", user.user_id, user.token) { added = it }
        idleUntil { added != null }
        Perf(app).setPrefObj("user", user)
        val main = discover()
        tab(main, R.id.tab_layout, 3)
        // Rusty Circus is Horror and Drama: the 12 others of those genres, the one with both first.
        val recs = titles(list(main, R.id.profile_info_recycle, 12))
        assertEquals(12, recs.size)
        assertEquals("Wild Harbor", recs[0])
        assertTrue("Rusty Circus" !in recs)

        val profile = start<Profile>(Intent().putExtra("user", user))
        tab(profile, R.id.tab_layout_profile, 2)
        assertEquals(recs, titles(list(profile, R.id.profile_info_recycle, 12)))
    }

    @Test
    fun searchFindsTitlesAndOpensAnime() {
        val main = start<MainActivity>()
        shadowOf(main).clickMenuItem(R.id.search_icon)
        waitFor(1000) { false }
        main.findViewById<SearchView>(R.id.search_input).setQuery("harbor", true)
        val list = list(main, R.id.search_recycler, 5)
        val found = titles(list)
        assertEquals(5, found.size)
        assertTrue(found.all { it.contains("Harbor") })
        bound(list, 2).findViewById<View>(R.id.thumbnail).performClick()
        assertEquals(found[2], (started(main, AnimeInfo::class.java)!!.getSerializableExtra("anime") as AnimeModel).title)
    }

    /** TvWorker sends list[0..3] as genres, type, rating, status, as many as the list holds; offset pages by 20. */
    @Test
    fun tvWorkerFiltersArePositionalAndOffsetPages() {
        fun tv(offset: String, vararg filters: String): List<String> {
            var got: List<String>? = null
            RestFunctions().TvWorker(offset, ProgressBar(app), arrayListOf(*filters)) { got = it?.map { a -> a.title } ?: listOf() }
            idleUntil { got != null }
            return got!!
        }
        assertEquals(9, tv("0", "Horror").size)
        assertEquals(listOf("Ember Kingdom", "Wild Harbor"), tv("0", "Horror", "Movie"))
        assertEquals(listOf("Azure Circus", "Clockwork Orbit"), tv("0", "Horror", "TV", "8.2"))
        assertEquals(listOf("Rusty Circus"), tv("0", "Horror", "TV", "6", "True"))
        val first = tv("0", "Action", "TV", "6", "False")
        val second = tv("20", "Action", "TV", "6", "False")
        assertEquals(20, first.size)
        assertEquals(listOf("Quiet Meadow"), second)
        assertTrue(second[0] !in first)
    }
}
