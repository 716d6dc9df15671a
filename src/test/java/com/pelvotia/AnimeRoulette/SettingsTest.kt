/*
 * Robolectric tests of the Settings screen and the ContactForm screen. They drive both screens
 * through their list rows, dialogs, switches and form fields, then check three things: the user
 * stored in Perf, the intents the screens start, and what the backend returns through
 * RestFunctions afterwards. The private helpers build on each other: settings stores the user and
 * starts the activity, item clicks a row and returns what it started, rename uses item to reach
 * the username dialog, and login reads the account back from the backend. Changes made on screen
 * finish asynchronously, so the tests poll with idleUntil before asserting on the prefs.
 */
package com.pelvotia.AnimeRoulette

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.Model.UserModel
import com.pelvotia.AnimeRoulette.User.PasswordRecovery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs the activities, dialogs and shadows on the JVM; helpers such as start, settle,
 * idleUntil, nextStarted, dialogTexts, row and newUser are not defined in this class and come from
 * AppTest.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /** Settings as MainActivity's menu opens it: with the stored user, or null for a guest. */
    private fun settings(user: User?): Settings {
        // Stores the user in Perf first, so the prefs and the extra hold the same object when
        // Settings starts; for a guest nothing is written, so whatever an earlier step stored
        // stays in the prefs.
        if (user != null) Perf(app).setPrefObj("user", user)
        // The "user" extra is put even when it is null, which is how the guest case reaches
        // Settings.
        return start(Intent().putExtra("user", user))
    }

    /**
     * Returns null when the row starts no activity, for example when it only shows a dialog; the
     * guest check in profileListItems depends on that.
     */
    private fun Settings.item(list: Int, position: Int): Intent? {
        row(findViewById<RecyclerView>(list), position).performClick()
        // Gives the click's posted work 200 ms of device time before the started intent is read.
        settle(200)
        return nextStarted(this)
    }

    /**
     * Reads the account back from the backend so assertions compare server state rather than the
     * local prefs; the email is built from the username and the fixed password is the one the test
     * accounts sign in with.
     */
    private fun login(user: User): User {
        var back: UserModel? = null
        // A fresh CircularProgressButton is passed only because Login's signature takes one.
        RestFunctions().Login("${user.username}@example.com", "pass12345", CircularProgressButton(app), app) { back = it }
        idleUntil { back != null }
        // If idleUntil gives up before the callback runs, back is still null and the !! ends the
        // test with an exception.
        return back!!.user
    }

    /** Types [name] into the change-username dialog and confirms it. */
    private fun Settings.rename(name: String) {
        // Profile row 0 is the rename row; it opens the dialog that the next line picks up.
        item(R.id.settings_profile_list, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search of the view tree that returns the first EditText found, so the field
        // is located by its type and not by an id.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText(name)
        // The positive button submits the name; the result arrives later, so callers wait on Perf
        // rather than asserting at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Language, about, contact, version, share, website, policy, rate. */
    @Test
    fun settingsListItems() {
        // A guest is enough, since none of these rows needs an account.
        val s = settings(null)
        val list = R.id.settings_list
        // Positions follow the order in the doc comment: 0 language, 1 about, 2 contact, 3
        // version, 4 share, 5 website, 6 policy, 7 rate. Rows 1 and 3 show dialogs and start
        // nothing.
        s.item(list, 1)
        assertTrue(dialogTexts().contains(s.getString(R.string.aboutUs)))
        s.item(list, 3)
        assertTrue(dialogTexts().contains("7.1"))
        // Contact and share are wrapped in a chooser, so the action is read from the inner
        // EXTRA_INTENT: SENDTO for the contact mail and SEND for sharing.
        assertEquals(Intent.ACTION_SENDTO, s.item(list, 2)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals(Intent.ACTION_SEND, s.item(list, 4)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals("https://site.example", s.item(list, 5)!!.dataString)
        assertEquals("https://cdn.site.example/policy.html", s.item(list, 6)!!.dataString)
        assertEquals("market://details?id=com.pelvotia.AnimeRoulette", s.item(list, 7)!!.dataString)
        // The language row is clicked last because Settings is then expected to be finishing;
        // clicking it earlier would end the screen before the other rows are tried.
        assertEquals(Language::class.java.name, s.item(list, 0)!!.component!!.className)
        assertTrue(s.isFinishing)
    }

    /** Rename, change password, export (unpaid), delete, log out; a guest is asked to log in. */
    @Test
    fun profileListItems() {
        val guest = settings(null)
        // A guest's change-password row starts nothing and shows the pleaseLogin dialog instead.
        assertNull(guest.item(R.id.settings_profile_list, 1))
        assertTrue(dialogTexts().contains(guest.getString(R.string.pleaseLogin)))

        val user = newUser()
        var s = settings(user)
        // A name that differs from the current one and still starts with a letter, so it passes
        // the pattern tested in usernamePattern.
        val name = "r" + user.username
        s.rename(name)
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.username == name })
        // The backend also reports the new name, so the rename reached the server and not only the
        // prefs.
        assertEquals(name, login(user).username)
        assertEquals(PasswordRecovery::class.java.name, s.item(R.id.settings_profile_list, 1)!!.component!!.className)
        // No "time" pref is set, so the user is unpaid and the export row leads to Subscription.
        assertEquals(Subscription::class.java.name, s.item(R.id.settings_profile_list, 2)!!.component!!.className)
        // Row 3 deletes the profile. Confirming it opens the deletion page carrying the user's
        // token and a language, clears the stored user and finishes Settings.
        s.item(R.id.settings_profile_list, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        assertTrue(nextStarted(s)!!.dataString!!.startsWith("https://cdn.site.example/anr/delete?u=${user.token}&lang="))
        assertNull(Perf(app).getPrefObj("user"))
        assertTrue(s.isFinishing)

        // A new Settings is needed because the delete finished the previous one; settings() also
        // stores the user again.
        s = settings(user)
        // Row 4 logs out: MainActivity is started and the stored user is removed.
        assertEquals(MainActivity::class.java.name, s.item(R.id.settings_profile_list, 4)!!.component!!.className)
        assertNull(Perf(app).getPrefObj("user"))
    }

    /** Both switches reach the backend, are stored, and show again on the next visit; a rename before them stays. */
    @Test
    fun switchesAreSentAndKept() {
        val user = newUser() // notify on, public
        var s = settings(user)
        val name = "s" + user.username
        s.rename(name)
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.username == name })
        // Judging by the assertions, switch1 turns notifications off and switch2 makes the profile
        // private.
        s.findViewById<Switch>(R.id.switch1).performClick()
        s.findViewById<Switch>(R.id.switch2).performClick()
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.let { !it.isNotify && it.isPrivate } })
        assertEquals(name, Perf(app).getPrefObj("user")!!.username)
        // Besides the user object, the separate "notify" and "isPrivate" keys are updated as well.
        assertFalse(Perf(app).getPrefBool("notify"))
        assertTrue(Perf(app).getPrefBoolDefaultFalse("isPrivate"))
        login(user).let { assertFalse(it.isNotify); assertTrue(it.isPrivate) }
        // Reopens Settings with the stored user, so the switch states come from what was saved.
        s = settings(Perf(app).getPrefObj("user"))
        assertFalse(s.findViewById<Switch>(R.id.switch1).isChecked)
        assertTrue(s.findViewById<Switch>(R.id.switch2).isChecked)
    }

    /** A user with notifications off, on a fresh install, sees the switch off and sends nothing. */
    @Test
    fun notifySwitchFollowsTheUserOnAFreshStart() {
        val user = newUser()
        var done: Boolean? = null
        // Turns notifications off on the backend before Settings opens; done records whether the
        // callback's value was false, which the next line requires.
        RestFunctions().updateProfile(user.user_id, user.token, "isNotify", "false") { done = it == false }
        assertTrue(idleUntil { done != null } && done!!)
        val s = settings(user.copy(isNotify = false))
        // Gives any work Settings runs at start 500 ms, so a stray update would happen before the
        // checks.
        settle(500)
        assertFalse(s.findViewById<Switch>(R.id.switch1).isChecked)
        assertFalse(Perf(app).getPrefBool("notify"))
        // The backend is still off, so opening the screen did not send a true.
        assertFalse(login(user).isNotify)
    }

    /** The username pattern: letters, digits, _; a letter first; 5 to 21 in all. */
    @Test
    fun usernamePattern() {
        val user = newUser()
        val s = settings(user)
        // Each name breaks one rule: a digit first, only 4 characters, a space, 22 characters ("a"
        // plus 21 "b"), and a hyphen.
        for (bad in listOf("1abcd", "abcd", "ab cd1", "a" + "b".repeat(21), "ab-cd1")) {
            s.rename(bad)
            settle(200)
            assertTrue(bad, dialogTexts().contains(s.getString(R.string.invalid_username)))
            // Dismissing every shown dialog keeps the next round's error check from matching the
            // previous one.
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        }
        // None of the rejected names reached the stored user.
        assertEquals(user.username, Perf(app).getPrefObj("user")!!.username)
        // "z" plus the username, padded with underscores and Arabic-Indic digits and cut to 21,
        // the longest allowed length. When the username is short enough for the padding to
        // survive, this shows that the digit class also accepts non-ASCII digits.
        val longest = ("z" + user.username + "_٣".repeat(10)).take(21)
        s.rename(longest)
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.username == longest })
    }

    /** The premium gate of the export: unpaid -> Subscription (see profileListItems), paid -> the export page. */
    @Test
    fun paidExportOpensTheBrowser() {
        val user = newUser()
        // A "time" pref of 1 is what these tests use to mark a paid user.
        Perf(app).setPrefInt("time", 1)
        val export = settings(user).item(R.id.settings_profile_list, 2)!!
        assertEquals(Intent.ACTION_VIEW, export.action)
        // The export link must carry the user in its u parameter and end with the token as m.
        assertTrue(export.dataString!!.startsWith("https://cdn.site.example/gen/export.php?u="))
        assertTrue(export.dataString!!.endsWith("&m=${user.token}"))
    }

    /** Empty fields and a bad email are marked; a filled form is sent and the done toaster shows. */
    @Test
    fun contactFormChecksThenSends() {
        val form = start<ContactForm>(Intent().putExtra("isDelete", false))
        val fields = listOf(R.id.your_name, R.id.your_email, R.id.your_subject, R.id.your_message).map { form.findViewById<EditText>(it) }
        val post = form.findViewById<Button>(R.id.post_message)
        // Submitting an empty form must mark all four fields.
        post.performClick()
        assertTrue(fields.all { it.error != null })
        // The email has no @. Each error is cleared after setting the text, so only errors raised
        // by the next click are counted.
        listOf("Aki", "aki.example.com", "Hello", "Thanks for the app").forEachIndexed { i, text -> fields[i].setText(text); fields[i].error = null }
        post.performClick()
        // Only the email field, index 1, is marked on the second try.
        assertEquals(listOf(false, true, false, false), fields.map { it.error != null })
        fields[1].setText("aki@example.com"); fields[1].error = null
        post.performClick()
        assertTrue(idleUntil { dialogTexts().contains(form.getString(R.string.contact_posted)) })
    }

    /** A rename and a switch keep the user's other fields, such as the badge tag. */
    @Test
    fun renameAndSwitchKeepTheTag() {
        // The tag is set only on the copy that settings() stores, so the checks below show that
        // the rename and the switch change fields of the stored user without dropping the others.
        val user = newUser().copy(tag = "VIP")
        val s = settings(user)
        s.rename("t" + user.username)
        assertTrue(idleUntil { Perf(app).getPrefObj("user")!!.username == "t" + user.username })
        assertEquals("VIP", Perf(app).getPrefObj("user")!!.tag)
        s.findViewById<Switch>(R.id.switch1).performClick()
        assertTrue(idleUntil { !Perf(app).getPrefObj("user")!!.isNotify })
        assertEquals("VIP", Perf(app).getPrefObj("user")!!.tag)
    }

    /** The contact screen opens with no extras at all; a message the server refuses (a blank name) is not shown as sent; the deletion extra fills in the subject. */
    @Test
    fun contactFormOpensWithOrWithoutExtras() {
        // Started with no intent at all, so the screen must cope without the "isDelete" extra.
        val form = start<ContactForm>()
        val fields = listOf(R.id.your_name, R.id.your_email, R.id.your_subject, R.id.your_message).map { form.findViewById<EditText>(it) }
        // Without the delete extra, the subject starts empty.
        assertEquals("", fields[2].text.toString())
        // The name is a single space, which the screen lets through but the server refuses; the
        // success toaster must not appear.
        listOf(" ", "aki@example.com", "Hello", "Thanks").forEachIndexed { i, text -> fields[i].setText(text) }
        form.findViewById<Button>(R.id.post_message).performClick()
        settle()
        assertFalse(dialogTexts().contains(form.getString(R.string.contact_posted)))
        // With isDelete true, the subject is filled with the delete_profile string.
        val delete = start<ContactForm>(Intent().putExtra("isDelete", true))
        assertEquals(app.getString(R.string.delete_profile), delete.findViewById<EditText>(R.id.your_subject).text.toString())
    }
}
