package com.pelvotia.AnimeRoulette.Classes.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pelvotia.AnimeRoulette.AvatarMaker
import com.pelvotia.AnimeRoulette.Classes.utility.JsInterface

/**
 * Receives the play/pause button of JsInterface's media notification. The button carries no
 * state, so the last one that JsInterface holds is turned over: the page's current media element
 * is played or paused, and the notification is posted again with the matching button.
 */
class NotificationListner : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val play = !JsInterface.playing
        // mediaElement is the variable the page script set on its last play or pause event.
        AvatarMaker.wv.evaluateJavascript(
            if (play) "mediaElement.play();" else "mediaElement.pause();",
            null
        )
        JsInterface(context).mediaAction(play.toString())
    }
}
