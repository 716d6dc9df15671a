/*
 * Runs the app's start path the way a user would: the splash, then the Language screen if the
 * splash chose it, then MainActivity. It prints MainActivity's title and visible texts and writes
 * the rendered window to a PNG under target. The native graphics mode and the fixed screen
 * qualifiers make the drawing produce real pixels at a set size.
 */
package com.pelvotia.AnimeRoulette

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The README's start command (mvn test -Dtest=StartApp): the app as a user starts it, shown as text and as a picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = start<SplashActivity>()
        // Lets 600 ms of device time pass for the splash to start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        var next = nextStarted(splash)!!
        if (next.component!!.className == Language::class.java.name) {
            val language = start<Language>(next)
            val rows = language.findViewById<RecyclerView>(R.id.languages_recycler)
            // The rows exist only once the RecyclerView is measured and laid out, which nothing
            // else does here.
            rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            next = nextStarted(language)!!
        }
        val main = start<MainActivity>(next)
        settle(3000)
        val screen = main.window.decorView
        println("== ${main.javaClass.simpleName}: ${main.title}")
        texts(screen).forEach { println(it) }
        // Bitmap.createBitmap rejects a zero width or height, so each side is kept at least 1.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: target/main-screen.png")
    }
}
