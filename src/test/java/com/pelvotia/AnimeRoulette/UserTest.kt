/*
 * Robolectric tests that drive the user screens (login, sign-up, password recovery, one's own
 * profile, another user's profile and ViewAll paging) against the in-process backend. Each test
 * checks toasts, dialog texts, started activities and the user stored in preferences. The helpers
 * add favourites through RestFunctions and wait for a RecyclerView to reach an exact item count
 * before the test goes on. The recovery tests redirect System.out to read the code the backend
 * prints, and put stdout back in a finally block. The last test stops Backend.shared() so that
 * requests fail, then calls it again to start a fresh one.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.tabs.TabLayout
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Fragments.Discover.Characters
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Fragments.Recovery2
import com.pelvotia.AnimeRoulette.User.Fragments.Recovery3
import com.pelvotia.AnimeRoulette.User.Login
import com.pelvotia.AnimeRoulette.User.PasswordRecovery
import com.pelvotia.AnimeRoulette.User.Profile
import com.pelvotia.AnimeRoulette.User.SignUp
import com.pelvotia.AnimeRoulette.User.UserActivity
import com.pelvotia.AnimeRoulette.User.Model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class UserTest : AppTest() {

    /**
     * Gives null when no toast has been shown since the last ShadowToast.reset(), so a check can
     * tell "no message" from a repeated message.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun addFav(u: User, id: String) {
        var ok: Boolean? = null
        // The title is made up as "Title <id>", but a favourite whose id is in the seed is later
        // listed with the seed's own title and not with this one.
        RestFunctions().addFav("Title $id", id, "img", u.user_id, u.token) { ok = it }
        // Only the arrival of the callback is awaited. Neither the Boolean it carries nor the
        // result of idleUntil is checked.
        idleUntil { ok != null }
    }

    private fun list(host: android.app.Activity, id: Int, n: Int): RecyclerView {
        // This waits for an exact count, so a list holding more than n items also fails the
        // assertion.
        assertTrue(idleUntil { host.findViewById<RecyclerView>(id)?.let { count(it) == n } == true })
        return host.findViewById(id)
    }

    /** ViewAll's list: a first page of [page], then, scrolled to its end, all [total]. */
    private fun pages(host: ViewAll, page: Int, total: Int) {
        val rv = host.findViewById<RecyclerView>(R.id.view_all_recycler)
        // Waits for at least the first page to show before scrolling, since scrolling an empty
        // list would not load the next page.
        assertTrue(idleUntil { count(rv) >= page })
        // Scrolling to the last item of the first page is what asks for the next page. With page
        // 20 and total 25, it scrolls to index 19 and then expects exactly 25 rows.
        scrollTo(rv, page - 1)
        list(host, R.id.view_all_recycler, total)
    }

    @Test
    fun loginChecksFieldsShowsTheServersMessageAndStoresTheUser() {
        val u = newUser()
        val screen = start<Login>()
        val email = screen.findViewById<EditText>(R.id.email_login)
        val password = screen.findViewById<EditText>(R.id.password_login)
        val button = screen.findViewById<View>(R.id.login_btn)
        // With both fields empty, the first click must give the empty-values toast.
        button.performClick()
        assertEquals(app.getString(R.string.empty_values), toast())
        email.setText("${u.username}@example.com")
        // The message expected next is the same text as before, so the toast is reset to prove
        // that a second click showed it again.
        ShadowToast.reset()
        button.performClick()
        assertEquals(app.getString(R.string.empty_values), toast())
        password.setText("wrong")
        button.performClick()
        // This message comes from the server, so the test waits for it instead of reading it
        // straight away.
        assertTrue(idleUntil { toast() == "Wrong password" })
        // "pass12345" is the password the test also uses later to log users from newUser() back
        // in.
        password.setText("pass12345")
        button.performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted(screen))
        // A successful login leaves the returned user stored under the preference key "user".
        assertEquals(u.user_id, Perf(app).getPrefObj("user")!!.user_id)
    }

    @Test
    fun signUpStopsAtEachFailingLinkThenStoresTheUser() {
        val screen = start<SignUp>()
        // The nanoTime suffix keeps the username different from run to run against the same
        // backend, where the sign-up would otherwise fail on a taken name.
        val name = "t5_" + System.nanoTime() % 1_000_000_000
        fun attempt(username: String, email: String, password: String, confirm: String, terms: Boolean): String? {
            // The reset makes the returned toast belong to this click only, so null means the
            // click showed no toast at all.
            ShadowToast.reset()
            screen.findViewById<EditText>(R.id.username_register).setText(username)
            screen.findViewById<EditText>(R.id.email_register).setText(email)
            screen.findViewById<EditText>(R.id.password_register).setText(password)
            screen.findViewById<EditText>(R.id.confirm_password_register).setText(confirm)
            screen.findViewById<CheckBox>(R.id.checkbox_register).isChecked = terms
            screen.findViewById<View>(R.id.register_btn).performClick()
            return toast()
        }
        val empty = app.getString(R.string.empty_values)
        assertEquals(empty, attempt("", "$name@example.com", "pw123456", "pw123456", true))
        // A malformed email is expected to give the same empty-values message as an empty field.
        assertEquals(empty, attempt(name, "not-an-email", "pw123456", "pw123456", true))
        assertEquals(empty, attempt(name, "$name@example.com", "", "pw123456", true))
        assertEquals(app.getString(R.string.prompt_password_confirm), attempt(name, "$name@example.com", "pw123456", "pw654321", true))
        // A name with a leading digit and the four-letter "abcd" are both expected to fail with
        // invalid_username.
        assertEquals(app.getString(R.string.invalid_username), attempt("1$name", "$name@example.com", "pw123456", "pw123456", true))
        assertEquals(app.getString(R.string.invalid_username), attempt("abcd", "$name@example.com", "pw123456", "pw123456", true))
        assertEquals(app.getString(R.string.terms), attempt(name, "$name@example.com", "pw123456", "pw123456", false))
        // A complete and valid form shows no toast and goes on to MainActivity.
        assertEquals(null, attempt(name, "$name@example.com", "pw123456", "pw123456", true))
        assertEquals(MainActivity::class.java.name, awaitStarted(screen))
        assertEquals(name, Perf(app).getPrefObj("user")!!.username)
    }

    @Test
    fun recoveryCodeSetsANewPasswordThenLogin() {
        val u = newUser()
        val mail = "${u.username}@example.com"
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The backend prints the recovery code on standard output, so stdout is captured with
        // autoflush on, letting the regex below find the line as soon as it is written.
        System.setOut(PrintStream(out, true))
        try {
            val screen = start<PasswordRecovery>()
            screen.findViewById<EditText>(R.id.email_recovery).setText("nobody@example.com")
            screen.findViewById<View>(R.id.send_email).performClick()
            // An unknown email is reported in a dialog, not in a toast.
            assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.email_not_found)) })
            screen.findViewById<EditText>(R.id.email_recovery).setText(mail)
            screen.findViewById<View>(R.id.send_email).performClick()
            assertTrue(idleUntil { screen.findViewById<View>(R.id.code_recovery) != null })
            val code = Regex("code for $mail: (\\d+)").find(out.toString())!!.groupValues[1]
            // "12345" has five digits, and the backend only draws codes from 100000 to 999999, so
            // this code can never match.
            screen.findViewById<EditText>(R.id.code_recovery).setText("12345")
            screen.findViewById<View>(R.id.send_code).performClick()
            assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.invalid_code)) })
            screen.findViewById<EditText>(R.id.code_recovery).setText(code)
            screen.findViewById<View>(R.id.send_code).performClick()
            assertTrue(idleUntil { screen.findViewById<View>(R.id.pass_recovery) != null })
            screen.findViewById<EditText>(R.id.pass_recovery).setText("fresh1234")
            screen.findViewById<EditText>(R.id.confirm_pass_recovery).setText("fresh1234")
            screen.findViewById<View>(R.id.update_pass).performClick()
            assertEquals(Login::class.java.name, awaitStarted(screen))
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests writing
            // into the buffer.
            System.setOut(stdout)
        }
        // Logging in with the new password must return the same user id.
        assertEquals(u.user_id, login(mail, "fresh1234").user_id)
    }

    /** Empty code or password fields give the button back; an answer that comes after the user left a step does not crash. */
    @Test
    fun recoveryEmptyFieldsAndLeavingTheLastStep() {
        val mail = "${newUser().username}@example.com"
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            val first = Robolectric.buildActivity(PasswordRecovery::class.java).setup()
            first.get().findViewById<EditText>(R.id.email_recovery).setText(mail)
            first.get().findViewById<View>(R.id.send_email).performClick()
            // The first screen is destroyed right after sending, so the server's answer arrives
            // after the user has left that step.
            first.pause().stop().destroy()
            assertTrue(idleUntil { out.toString().contains("code for $mail") })
            // Gives the late answer time to reach the destroyed screen while output is still being
            // captured.
            settle(300)
        } finally {
            System.setOut(stdout)
        }
        val code = Regex("code for $mail: (\\d+)").find(out.toString())!!.groupValues[1]
        val last = Robolectric.buildActivity(PasswordRecovery::class.java).setup()
        val screen = last.get()
        // Jumps straight to the code step with an empty bundle, so the code field starts out
        // empty.
        screen.passDataCom(Bundle(), Recovery2())
        settle(200)
        val send = screen.findViewById<View>(R.id.send_code).apply { performClick() }
        // Clicking with an empty code must leave the button enabled.
        assertTrue(send.isEnabled)
        // The code step is skipped by passing the email and the real code to the password step
        // directly.
        screen.passDataCom(Bundle().apply { putString("email", mail); putString("token", code) }, Recovery3())
        settle(200)
        val update = screen.findViewById<View>(R.id.update_pass).apply { performClick() }
        // An empty password must likewise give the button back.
        assertTrue(update.isEnabled)
        screen.findViewById<EditText>(R.id.pass_recovery).setText("later1234")
        screen.findViewById<EditText>(R.id.confirm_pass_recovery).setText("later1234")
        update.performClick()
        // The screen is destroyed before the update's answer comes back, and the test then waits.
        last.pause().stop().destroy()
        settle()
        // The update is expected to have reached the backend anyway, so the new password is
        // expected to work.
        login(mail, "later1234")
    }

    @Test
    fun ownProfileShowsTheUserItsTabsAndButtons() {
        var u = newUser()
        addFav(u, "1005")
        post(u, 1, "1005")
        var tagged = false
        // Adds the "VIP" tag that the profile header must show.
        RestFunctions().updateProfile(u.user_id, u.token, "addTag", "VIP") { tagged = true }
        idleUntil { tagged }
        // Logs in again so that the user object passed to Profile carries the new tag.
        u = login("${u.username}@example.com", "pass12345")
        Perf(app).setPrefObj("user", u)
        val screen = start<Profile>(Intent().putExtra("user", u))
        assertTrue(texts(screen.window.decorView).containsAll(listOf(u.username, "VIP")))
        // "Azure Citadel" is expected to be the seed's title for anime 1005, which the favourites
        // list shows instead of the title sent.
        assertTrue(texts(scrollTo(list(screen, R.id.favorites_recycle, 1), 0)).contains("Azure Citadel"))
        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout_profile)
        // Tab 1 holds the user's posts and tab 2 the profile info list.
        tabs.getTabAt(1)!!.select()
        assertTrue(texts(scrollTo(list(screen, R.id.myposts_recycle, 1), 0)).contains("recommends Title 1005"))
        tabs.getTabAt(2)!!.select()
        assertTrue(idleUntil { screen.findViewById<RecyclerView>(R.id.profile_info_recycle)?.let { count(it) > 0 } == true })

        screen.findViewById<View>(R.id.edit_profile_pc).performClick()
        // The activity started by the edit button is launched itself and must show the Characters
        // fragment in its container.
        val main = start<MainActivity>(nextStarted(screen)!!)
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.container) is Characters })
        screen.findViewById<View>(R.id.logout).performClick()
        assertEquals(Settings::class.java.name, nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun otherUserShowsInfoFavouritesPostsViewAllAndPrivateNotice() {
        val q = newUser()
        addFav(q, "1006")
        post(q, 1, "1006")
        val screen = start<UserActivity>(Intent().putExtra("uid", q.user_id))
        list(screen, R.id.user_fav_recycler, 1)
        list(screen, R.id.user_sugg_recycler, 1)
        // The two counts are the one favourite and the one type-1 post added above.
        assertEquals(listOf(q.username, "1", "1"), listOf(R.id.username_title, R.id.favcounts, R.id.sugscounts).map { screen.findViewById<TextView>(it).text.toString() })
        screen.findViewById<View>(R.id.view_all_btn_fav).performClick()
        // Each "view all" button passes the list type and the user id on to the next activity.
        assertEquals("fav" to q.user_id, nextStarted(screen)!!.let { it.getStringExtra("type") to it.getStringExtra("uid") })
        screen.findViewById<View>(R.id.view_all_btn_post).performClick()
        assertEquals("post" to q.user_id, nextStarted(screen)!!.let { it.getStringExtra("type") to it.getStringExtra("uid") })

        start<UserActivity>(Intent().putExtra("uid", "3")) // sora keeps her profile private
        assertTrue(idleUntil { dialogTexts().contains(app.getString(R.string.explain_private_profile)) })
    }

    @Test
    fun viewAllPagesFavouritesAndPosts() {
        val f = newUser()
        (1001..1025).forEach { addFav(f, "$it") }
        (1001..1012).forEach { post(f, 3, "$it") }
        val favs = start<ViewAll>(Intent().putExtra("type", "fav").putExtra("uid", f.user_id).putExtra("user", f))
        // Favourites come 20 to a page and posts 10 to a page, so both lists need a scroll to load
        // the rest.
        pages(favs, 20, 25)
        val posts = start<ViewAll>(Intent().putExtra("type", "post").putExtra("uid", f.user_id))
        pages(posts, 10, 12)
    }

    @Test
    fun aFailedRequestReachesItsCallerAsNull() {
        // Stopping the shared backend makes every request fail.
        Backend.shared().stop()
        try {
            val screen = start<Login>()
            screen.findViewById<EditText>(R.id.email_login).setText("mika@example.com")
            screen.findViewById<EditText>(R.id.password_login).setText("mika12345")
            screen.findViewById<View>(R.id.login_btn).performClick()
            // A failed login request must end in the unknownError toast.
            assertTrue(idleUntil { toast() == app.getString(R.string.unknownError) })
            ShadowToast.reset()
            val user = start<UserActivity>(Intent().putExtra("uid", "1"))
            // The user screen shows both empty-list views when its requests fail, and the same
            // toast.
            assertTrue(idleUntil { listOf(R.id.empty_list_1, R.id.empty_list_2).all { user.findViewById<View>(it).visibility == View.VISIBLE } })
            assertEquals(app.getString(R.string.unknownError), toast())
        } finally {
            // stop() cleared the shared instance, so this call starts a new backend for the tests
            // that follow.
            Backend.shared()
        }
    }
}
