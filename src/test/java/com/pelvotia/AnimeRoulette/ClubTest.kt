/*
 * Drives the club: the social feed in MainActivity, a post's comments in PostComments, the chat
 * link and the notifications list, under Robolectric against the backend that AppTest starts. The
 * top-level extension functions build server state through RestFunctions as the app does, each
 * blocking on idleUntil until its callback answers, and UserTest uses them too. Each test makes
 * its own users, posts and comments, opens a screen, then scrolls, clicks and checks rows,
 * dialogs, started intents and stored preferences. scrollTo() lays the list out after each scroll,
 * so rows far down get bound and paging starts as it would under a user's scroll.
 */
package com.pelvotia.AnimeRoulette

import android.content.DialogInterface
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Adapters.commentsAdapter
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Classes.Models.commentModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.ClubFragment
import com.pelvotia.AnimeRoulette.Fragments.Notifications
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.UserActivity
import com.skydoves.powerspinner.PowerSpinnerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

// Shared by ClubTest and UserTest: logins, posts and comments made through RestFunctions, and lists scrolled as a user scrolls.

fun AppTest.login(email: String, password: String): User {
    var user: User? = null
    // The reply is read with !!, so a refused login throws inside the callback instead of
    // returning null.
    RestFunctions().Login(email, password, CircularProgressButton(app), app) { user = it!!.user }
    idleUntil { user != null }
    return user!!
}

/** A club post of [type] by [u]; each of its fields holds one entry per id, ";"-separated. */
fun AppTest.post(u: User, type: Int, vararg ids: String) {
    var ok: Boolean? = null
    // Maps every id and joins the results with ";": ids "1003" and "1022" give "Title 1003;Title
    // 1022" and two image paths under Init().server.
    fun each(f: (String) -> String) = ids.joinToString(";") { f(it) }
    // Every other post field repeats one fixed value per id, followed by the user's id, image,
    // name and token, the type as text, "episode 3" and "en".
    RestFunctions().addPost(each { "Title $it" }, each { it }, each { Init().server + "img/$it.png" }, each { "Action" }, each { "12" },
        each { "TV" }, each { "8.50" }, u.user_id, u.image, u.username, type.toString(), u.token, "episode 3", "en") { ok = it }
    idleUntil { ok != null }
    // The post must succeed, so a refusal fails the test here instead of later.
    assertEquals(true, ok)
}

fun AppTest.postsOf(u: User): List<AnrClubModel>? {
    // done, not posts, ends the wait, since a user with no posts gets null.
    var done = false
    var posts: List<AnrClubModel>? = null
    RestFunctions().getPostById(u.user_id, u.user_id, "0", ProgressBar(app)) { posts = it; done = true }
    idleUntil { done }
    return posts
}

fun AppTest.comment(post: AnrClubModel, u: User, text: String) {
    var ok: Boolean? = null
    // The comment text goes to the server Base64-encoded.
    val uc = android.util.Base64.encodeToString(text.toByteArray(), android.util.Base64.DEFAULT)
    // post.uid, the post's author, gets the notice text; the notifications test reads it back as
    // "@name commented on your post".
    RestFunctions().addComment(post.pid, u.user_id, u.image, u.username, uc, u.token, post.uid, "", "commented on your post") { ok = it }
    idleUntil { ok != null }
    assertEquals(true, ok)
}

/** Row [i] of [rv], scrolled into view as a user scrolls to it. */
fun AppTest.scrollTo(rv: RecyclerView, i: Int): View {
    // scrollToPosition only requests the scroll; the short settle runs it on the looper.
    rv.scrollToPosition(i)
    settle(100)
    // Measures and lays out at the list's current size and bounds, which binds the row at i;
    // without this no holder exists for a newly scrolled row, and the !! below throws.
    rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
    rv.layout(rv.left, rv.top, rv.right, rv.bottom)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * Drains every intent started so far, oldest first; each is consumed, so later nextStarted calls
 * see only newer ones.
 */
fun AppTest.started(from: android.app.Activity) = generateSequence { nextStarted(from) }.toList()

/** The class name of the next screen that [from] starts, waiting for it while the backend answers. */
fun AppTest.awaitStarted(from: android.app.Activity): String? {
    var next: Intent? = null
    // Keeps the first intent found, because each nextStarted call consumes one.
    idleUntil { next = next ?: nextStarted(from); next != null }
    return next?.component?.className
}

/**
 * A list with no adapter counts as empty.
 */
fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

@RunWith(RobolectricTestRunner::class)
class ClubTest : AppTest() {

    private fun club(user: User?): Pair<MainActivity, RecyclerView> {
        // The user is stored under "user" before MainActivity starts, so the screen opens signed
        // in; null stores nothing and leaves any user stored earlier in the test.
        user?.let { Perf(app).setPrefObj("user", it) }
        val main = start<MainActivity>()
        // Opens the club tab, then waits until the feed has a row.
        main.findViewById<View>(R.id.social).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.anrclub_recycler)?.let { count(it) > 0 } == true }
        return main to main.findViewById(R.id.anrclub_recycler)
    }

    /**
     * Each card type keeps its like count under one of three ids; the first one present on the
     * card is read.
     */
    private fun likes(card: View) = listOf(R.id.likesCount, R.id.likesCount_2, R.id.likesCount_3)
        .firstNotNullOf { card.findViewById<TextView>(it) }.text.toString().toInt()

    @Test
    fun feedShowsTheFourCardsPagesOnScrollAndOpensUserCommentsAnime() {
        val a = newUser()
        (1001..1018).forEach { post(a, 3, "$it") }
        post(a, 1, "1019")
        post(a, 2, "100101", "100102", "100103", "100201", "100202", "100203")
        post(a, 4, "1003", "1022")
        val (main, rv) = club(null)
        // The first page holds 20 of the 21 posts.
        assertEquals(20, count(rv))
        // newest first: the pair, the crew, the recommendation, then the episodes
        assertTrue(texts(scrollTo(rv, 0)).containsAll(listOf("If you like", "Title 1003", "Title 1022", a.username)))
        assertTrue(texts(scrollTo(rv, 1)).containsAll(listOf("Crew", a.username)))
        val rec = scrollTo(rv, 2)
        assertTrue(texts(rec).containsAll(listOf("Recommendation", "recommends Title 1019")))
        assertTrue(texts(scrollTo(rv, 3)).containsAll(listOf("Episode", "watched episode 3 of Title 1018")))

        // A guest's like asks them to log in.
        rec.findViewById<View>(R.id.likeThum).performClick()
        assertTrue(dialogTexts().contains(app.getString(R.string.pleaseLogin)))
        rec.findViewById<View>(R.id.anrclub_username).performClick()
        // The name opens UserActivity with the author's id as "uid".
        assertEquals(UserActivity::class.java.name to a.user_id, nextStarted(main)!!.let { it.component!!.className to it.getStringExtra("uid") })
        rec.findViewById<View>(R.id.commentsIcon).performClick()
        assertEquals(PostComments::class.java.name, nextStarted(main)!!.component!!.className)
        rec.findViewById<View>(R.id.thumbnail_anrclub).performClick()
        // The thumbnail opens the post's anime.
        assertEquals("1019", (nextStarted(main)!!.getSerializableExtra("anime") as AnimeModel).malID)

        // Scrolling to the last of the 20 rows loads the next page, the 21st post.
        scrollTo(rv, 19)
        assertTrue(idleUntil { count(rv) > 20 })
        // The rebuilt view shows only the first page of 20, not the rows paged in before.
        assertEquals(20, rebuilt(main.supportFragmentManager.fragments.single { it is ClubFragment }, R.id.anrclub_recycler))
    }

    /** Builds [f]'s view again while the fragment stays, as a return from the back stack does; the count of its list [id]. */
    private fun rebuilt(f: androidx.fragment.app.Fragment, id: Int): Int {
        f.parentFragmentManager.run { beginTransaction().detach(f).commitNow(); beginTransaction().attach(f).commitNow() }
        settle()
        return count(f.requireView().findViewById(id))
    }

    @Test
    fun likeUnlikeThenReportBlocksThatUserOnly() {
        // Ids are sequential: one holding tomo's id "2" tells a blocked id from a part of it.
        var a = newUser()
        // New users are made until one's id holds a "2".
        while (!a.user_id.contains("2")) a = newUser()
        post(a, 1, "1020")
        // A second new user opens the feed signed in, to like a's post; var lets rv be replaced
        // below.
        var (_, rv) = club(newUser())
        val card = scrollTo(rv, 0)
        assertTrue(texts(card).contains(a.username))
        val shown = card.findViewById<TextView>(R.id.likesCount)
        card.findViewById<View>(R.id.likeThum).performClick()
        // idleUntil returns its last check, so the shown count must reach "1" from the server's
        // reply within the wait.
        assertTrue(idleUntil { shown.text == "1" })
        card.findViewById<View>(R.id.likeThum).performClick()
        assertTrue(idleUntil { shown.text == "0" })

        card.findViewById<View>(R.id.report_post_btn_1).performClick()
        // Yes on the report dialog blocks the post's author.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.feedback)) })

        // The feed again, sorted by likes: a's post is gone, tomo's crew stays.
        rv = club(null).second
        val spinner = (rv.parent as View).findViewById<PowerSpinnerView>(R.id.spinnerPosts)
        // Index 1 sorts the feed by likes.
        spinner.selectItemByIndex(1)
        idleUntil { count(rv) > 0 }
        val cards = (0 until count(rv)).map { scrollTo(rv, it) }
        val likes = cards.map { likes(it) }
        // The first card has at least 2 likes, and the counts never rise down the list.
        assertTrue(likes.first() >= 2 && likes == likes.sortedDescending())
        assertTrue(cards.none { texts(it).contains(a.username) })
        // tomo's crew post stays, though tomo's id "2" is a part of a's blocked id.
        assertTrue(cards.any { texts(it).containsAll(listOf("tomo_plays", "Crew")) })
    }

    @Test
    fun reportAnsweredNoBlocksNoOne() {
        val a = newUser()
        post(a, 1, "1025")
        val post = postsOf(a)!!.first()
        comment(post, a, "first")
        val (_, rv) = club(newUser())
        val card = scrollTo(rv, 0)
        assertTrue(texts(card).contains(a.username))
        card.findViewById<View>(R.id.report_post_btn_1).performClick()
        // No on the report dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The comments screen opens with only the post as "pid".
        val comments = start<PostComments>(Intent().putExtra("pid", post)).findViewById<RecyclerView>(R.id.post_comments)
        assertTrue(idleUntil { count(comments) == 1 })
        scrollTo(comments, 0).findViewById<View>(R.id.report_comment_btn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Both block lists must stay empty, so their joined text is "".
        assertEquals("", Perf(app).getPrefString("blackList") + Perf(app).getPrefString("blackListComment"))
    }

    /** A row that showed a tagged comment, bound again to one without a tag, shows no tag. */
    @Test
    fun recycledCommentRowDropsTheTag() {
        // The comments differ only in their tag.
        fun c(tag: String) = commentModel("1", "1", "1", "mika_reads", Init().server + "img/u.png", "aGk=", "2024-05-02", tag)
        val adapter = commentsAdapter(listOf(c("VIP"), c("")))
        // The parent is a themed FrameLayout, so the row inflates with the app theme.
        val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)), 0)
        adapter.bindViewHolder(holder, 0)
        // Binding the untagged comment into the same holder must hide the tag that the first
        // binding showed.
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.tag.visibility)
    }

    @Test
    fun ownerDeletesOwnPost() {
        val a = newUser()
        post(a, 3, "1021")
        val (_, rv) = club(a)
        // The owner sees a delete button on their own post.
        scrollTo(rv, 0).findViewById<View>(R.id.delete_post_btn).performClick()
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.done)) })
        // With the post deleted, the owner's posts read as null.
        assertNull(postsOf(a))
    }

    @Test
    fun commentsPageAddReportDeleteAndHideTheBlocked() {
        val owner = newUser()
        post(owner, 1, "1023")
        val post = postsOf(owner)!!.first()
        var x = newUser()
        while (!x.user_id.contains("2")) x = newUser()
        comment(post, x, "spoiler")
        comment(post, login("tomo@example.com", "tomo12345"), "nice pick")
        // 21 comments, oldest first: spoiler, nice pick, then note 0 to note 18.
        repeat(19) { comment(post, owner, "note $it") }
        val open = Intent().putExtra("user", owner).putExtra("pid", post)

        val guest = start<PostComments>(Intent().putExtra("pid", post))
        // A guest pressing send gets the login prompt.
        guest.findViewById<View>(R.id.comment_btn).performClick()
        assertTrue(dialogTexts().contains(app.getString(R.string.pleaseLogin)))

        Perf(app).setPrefObj("user", owner)
        var screen = start<PostComments>(open)
        var rv = screen.findViewById<RecyclerView>(R.id.post_comments)
        // The first page holds 20; scrolling to its end loads the 21st.
        assertTrue(idleUntil { count(rv) == 20 })
        scrollTo(rv, 19)
        assertTrue(idleUntil { count(rv) == 21 })
        screen.findViewById<EditText>(R.id.commentInput).setText("my reply")
        screen.findViewById<View>(R.id.comment_btn).performClick()
        // The owner's reply becomes row 21, for 22 rows.
        assertTrue(idleUntil { count(rv) == 22 })
        // The reply is deleted from its own row.
        scrollTo(rv, 21).findViewById<View>(R.id.delete_comment_btn).performClick()
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.done)) })

        val first = scrollTo(rv, 0)
        // Oldest first, so row 0 is x's "spoiler".
        assertTrue(texts(first).containsAll(listOf(x.username, "spoiler")))
        first.findViewById<View>(R.id.report_comment_btn).performClick()
        // Yes blocks x's comments.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.feedback)) })

        screen = start<PostComments>(open)
        rv = screen.findViewById(R.id.post_comments)
        idleUntil { count(rv) > 0 }
        // Every row's texts, each row scrolled into view first.
        val shown = (0 until count(rv)).flatMap { texts(scrollTo(rv, it)) }
        assertTrue(shown.contains("nice pick") && !shown.contains("spoiler"))
        // the deleted reply is gone from the second page
        scrollTo(rv, count(rv) - 1)
        idleUntil { count(rv) >= 20 }
        settle(500)
        assertEquals(20, count(rv))
        // Row 19 is note 18, the only comment on page two.
        assertTrue(texts(scrollTo(rv, 19)).contains("note 18"))
    }

    @Test
    fun refusedCommentHidesTheProgressAndShowsTheError() {
        val owner = newUser()
        post(owner, 1, "1024")
        // Opens with a refused token; settle lets the comments load before the reply is sent.
        val screen = start<PostComments>(Intent().putExtra("user", owner.copy(token = "wrong")).putExtra("pid", postsOf(owner)!!.first()))
        settle()
        screen.findViewById<EditText>(R.id.commentInput).setText("hello")
        screen.findViewById<View>(R.id.comment_btn).performClick()
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.unknownError)) })
        // The progress view is hidden again after the error.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.comments_prg).visibility)
    }

    @Test
    fun chatOpensWithThePremiumFlagAndAsksAGuestToLogIn() {
        var main = club(null).first
        main.findViewById<View>(R.id.onlineUsers).performClick()
        assertTrue(dialogTexts().contains(app.getString(R.string.pleaseLogin)))
        // started() drains every intent, and none of them is Chat.
        assertTrue(started(main).none { it.component?.className == Chat::class.java.name })

        val u = newUser()
        // With the "time" preference set to 1, the chat link ends with "&v=1".
        Perf(app).setPrefInt("time", 1)
        main = club(u).first
        main.findViewById<View>(R.id.onlineUsers).performClick()
        val open = started(main).single { it.component?.className == Chat::class.java.name }
        val link = open.getStringExtra("chatLink")!!
        // The link names the user and ends with the flag.
        assertTrue(link, link.contains("u=${u.username}&") && link.endsWith("&v=1"))
        val chat = start<Chat>(open)
        // Chat loads the link unchanged into its WebView.
        assertEquals(link, shadowOf(chat.findViewById<WebView>(R.id.chat_wbv)).lastLoadedUrl)
    }

    @Test
    fun notificationsPageAndOpenTheirPost() {
        val n = newUser()
        post(n, 1, "1024")
        val post = postsOf(n)!!.first()
        val c = newUser()
        // 12 comments on n's post make 12 notifications for n.
        repeat(12) { comment(post, c, "hi $it") }
        Perf(app).setPrefObj("user", n)
        val main = start<MainActivity>()
        shadowOf(main).clickMenuItem(R.id.notification_icon)
        // The first page holds 10 of them.
        assertTrue(idleUntil { main.findViewById<RecyclerView>(R.id.listview)?.let { count(it) == 10 } == true })
        val rv = main.findViewById<RecyclerView>(R.id.listview)
        // Scrolling to row 9 loads the last 2.
        scrollTo(rv, 9)
        assertTrue(idleUntil { count(rv) == 12 })
        val first = scrollTo(rv, 0)
        assertTrue(texts(first).contains("@${c.username} commented on your post"))
        // The title starts ViewAll for the notice's post, and that intent is started here.
        first.findViewById<View>(R.id.news_title).performClick()
        val one = start<ViewAll>(nextStarted(main)!!)
        val list = one.findViewById<RecyclerView>(R.id.view_all_recycler)
        assertTrue(idleUntil { count(list) == 1 })
        // The post shows as the recommendation of Title 1024.
        assertTrue(texts(scrollTo(list, 0)).contains("recommends Title 1024"))
        // The rebuilt view shows the first page of 10 once.
        assertEquals(10, rebuilt(main.supportFragmentManager.fragments.single { it is Notifications }, R.id.listview))

        Perf(app).setPrefObj("user", newUser())
        val none = start<MainActivity>()
        shadowOf(none).clickMenuItem(R.id.notification_icon)
        // A user with no notifications sees the empty view.
        assertTrue(idleUntil { none.findViewById<View>(R.id.no_notifications).visibility == View.VISIBLE })
    }
}
