package com.pelvotia.AnimeRoulette

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
}
