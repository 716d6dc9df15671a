package com.pelvotia.AnimeRoulette

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.Model.UserModel
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** The host's part: the stand-in backend, the manifest's providers, and the main looper run as a device runs it. */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startHost() {
        Backend.shared()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.pelvotia.AnimeRoulette.com.squareup.picasso")
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.pelvotia.AnimeRoulette.firebaseinitprovider")
    }

    /** Runs the main looper, letting the backend answer, until [done] holds or 10 s pass; returns [done]'s last value. */
    fun idleUntil(millis: Long = 10000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return done()
            Thread.sleep(20)
        }
    }

    /** Lets requests in flight finish for a while. */
    fun settle(millis: Long = 1500) { idleUntil(millis) }

    inline fun <reified T : Activity> start(intent: Intent = Intent(app, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get()

    /** The next activity that [from] started, or null. */
    fun nextStarted(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Every text shown in [view]'s tree. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every text in the dialogs that are showing. */
    fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /** The row at [position] of [list], laid out as on a phone screen. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A new account that the backend issued (email: username@example.com, password: pass12345). */
    fun newUser(): User {
        val name = "u" + UUID.randomUUID().toString().replace("-", "").take(12)
        var made: UserModel? = null
        RestFunctions().SingUp(name, "$name@example.com", "pass12345", "pass12345", CircularProgressButton(app), app) { made = it }
        idleUntil { made != null }
        return made!!.user
    }
}
