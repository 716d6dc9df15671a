/*
 * Checks under Robolectric that the push service turns a message carrying a notification into a
 * system notification with its title and body, and shows nothing for a data-only message. It also
 * checks that the media notification built from a web page follows play and pause in both
 * directions. Every test reads what was posted through the shadow NotificationManager, so a check
 * sees every notification posted so far in that test. The media test runs in a fixed order: the
 * page title and icon go to the WebChromeClient before mediaAction builds the notification, and
 * only then is its button clicked.
 */
package com.pelvotia.AnimeRoulette

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.pelvotia.AnimeRoulette.Classes.FirebaseNotifications
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.utility.JsInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    /**
     * A getter rather than a stored value, so each read asks the shadow of the current
     * NotificationManager again.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A push message is shown as a notification with its title and body. */
    @Test
    fun pushMessageShowsNotification() {
        // These keys are ones RemoteMessage reads as a notification payload, which gives the
        // message a title and a body.
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "New episode"); putString("gcm.n.body", "Episode 7 is out")
        })
        // setupService creates the service and runs its onCreate before the message is handed
        // over, as the platform would.
        Robolectric.setupService(FirebaseNotifications::class.java).onMessageReceived(message)
        // single() fails on zero notifications as well as on more than one, so one message must
        // post exactly one notification.
        val shown = notifications.allNotifications.single()
        assertEquals("New episode", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Episode 7 is out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    /** A data-only message has no notification to show; the service neither shows one nor throws. */
    @Test
    fun dataOnlyPushShowsNothing() {
        // The bundle has no notification keys, so the message has only data and the service must
        // leave the notification list empty.
        Robolectric.setupService(FirebaseNotifications::class.java).onMessageReceived(RemoteMessage(Bundle().apply { putString("episode", "7") }))
        assertEquals(0, notifications.allNotifications.size)
    }

    /** The page's play/pause reaches JsInterface, which shows the media notification; its button reaches NotificationListner. */
    @Test
    fun mediaNotificationAndItsButton() {
        val page = start<AvatarMaker>(Intent().putExtra("murl", Init().server + "avatar"))
        val web = page.findViewById<WebView>(R.id.openingwv)
        val page1 = shadowOf(web) // the page gives its title and icon, then its script calls JSOUT
        page1.webChromeClient!!.onReceivedTitle(web, "Radio one")
        page1.webChromeClient!!.onReceivedIcon(web, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val js = page1.getJavascriptInterface("JSOUT") as JsInterface

        // Builds a fresh view from the notification's RemoteViews on every call, so each check
        // sees the notification as it was last posted with id 0.
        fun shown() = notifications.getNotification(0).contentView.apply(app, FrameLayout(app))
        // createdFromResId gives the drawable resource the button was set from.
        fun button() = shadowOf(shown().findViewById<ImageView>(R.id.pausePlay).drawable).createdFromResId
        js.mediaAction("true")
        assertEquals("Radio one", shown().findViewById<TextView>(R.id.title).text.toString())
        assertEquals(R.drawable.ic_music_player_pause_button_svgrepo_com, button())
        js.mediaAction("false")
        assertEquals(R.drawable.ic_play_svgrepo_com, button())

        // The click goes through the notification's own click handling, and settle lets it run
        // before the WebView's last script is read.
        shown().findViewById<ImageView>(R.id.pausePlay).performClick() // NotificationListner: play again
        settle(200)
        assertEquals("mediaElement.play();", page1.lastEvaluatedJavascript)
        assertEquals(R.drawable.ic_music_player_pause_button_svgrepo_com, button())
    }
}
