/*
 * Turns play or pause signals from a WebView's JavaScript into a media notification. JavaScript
 * calls mediaAction with a string. That string is parsed into the shared playing flag. A
 * notification is then posted with a custom layout showing AvatarMaker's image and title, plus a
 * pause or play button. Tapping that button sends a broadcast to NotificationListner.
 * createNotificationChannel runs before every post, so channel "0" exists before the builder uses
 * it on API 26 and above.
 */
package com.pelvotia.AnimeRoulette.Classes.utility

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.JavascriptInterface
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.pelvotia.AnimeRoulette.AvatarMaker
import com.pelvotia.AnimeRoulette.Classes.broadcast.NotificationListner
import com.pelvotia.AnimeRoulette.R

/**
 * mContext supplies the package name for the RemoteViews, the resources and the
 * NotificationManager.
 */
class JsInterface  (val mContext: Context) {
    companion object {
        /**
         * Lives in the companion object, so the last state reported from JavaScript is shared by
         * every JsInterface instance.
         */
        var playing:Boolean = false
    }
    /**
     * The annotation makes this method callable from JavaScript in any WebView that has this
     * object added as an interface.
     */
    @JavascriptInterface
    fun mediaAction(type: String?){
        // parseBoolean gives true only for "true", ignoring case. Null, "false" or any other text
        // such as "1" gives false and takes the paused branch.
        playing = java.lang.Boolean.parseBoolean(type)
        if(playing){
            createNotificationChannel()
            val remoteExpandedViews = RemoteViews(mContext.packageName,R.layout.notification_ui_expanded)
            val remoteSmallViews = RemoteViews(mContext.packageName,R.layout.notification_ui)
            remoteSmallViews.setImageViewBitmap(R.id.icon_normal, AvatarMaker.img)
            remoteSmallViews.setTextViewText(R.id.title_normal ,AvatarMaker.webTitle)
            remoteExpandedViews.setImageViewBitmap(R.id.icon,AvatarMaker.img)
            remoteExpandedViews.setTextViewText(R.id.title,AvatarMaker.webTitle)
            remoteExpandedViews.setTextViewText(R.id.desc,"Anime Roulette-Radio")
            // While playing, the button shows the pause icon, so the tap reads as "pause".
            remoteExpandedViews.setImageViewResource(R.id.pausePlay,R.drawable.ic_music_player_pause_button_svgrepo_com)
            val resultIntent = Intent(mContext, NotificationListner::class.java)
            // Both branches build the same explicit Intent with request code 0, so they produce
            // matching PendingIntents. Android 12 and above requires an explicit mutability flag.
            val resultPendingIntent = PendingIntent.getBroadcast(mContext,0,resultIntent, PendingIntent.FLAG_IMMUTABLE)
            remoteExpandedViews.setOnClickPendingIntent(R.id.pausePlay,resultPendingIntent)
            // The channel id "0" must match the id created in createNotificationChannel, or the
            // notification is not shown on API 26 and above.
            val builder =
                NotificationCompat.Builder(mContext, "0")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(remoteExpandedViews)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Both branches use notification id 0, so each call replaces the previous notification
            // instead of adding another.
            notificationManager.notify(0, builder.build())
        }else{
            createNotificationChannel()
            val remoteExpandedViews = RemoteViews(mContext.packageName,R.layout.notification_ui_expanded)
            val remoteSmallViews = RemoteViews(mContext.packageName,R.layout.notification_ui)
            remoteSmallViews.setImageViewBitmap(R.id.icon_normal, AvatarMaker.img)
            remoteSmallViews.setTextViewText(R.id.title_normal ,AvatarMaker.webTitle)
            remoteExpandedViews.setImageViewBitmap(R.id.icon,AvatarMaker.img)
            remoteExpandedViews.setTextViewText(R.id.title,AvatarMaker.webTitle)
            remoteExpandedViews.setTextViewText(R.id.desc,"Anime Roulette-Radio")
            // While paused, the button shows the play icon, so the tap reads as "play".
            remoteExpandedViews.setImageViewResource(R.id.pausePlay,R.drawable.ic_play_svgrepo_com)
            val resultIntent = Intent(mContext, NotificationListner::class.java)
            val resultPendingIntent = PendingIntent.getBroadcast(mContext,0,resultIntent, PendingIntent.FLAG_IMMUTABLE)
            remoteExpandedViews.setOnClickPendingIntent(R.id.pausePlay,resultPendingIntent)
            val builder =
                NotificationCompat.Builder(mContext, "0")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(remoteExpandedViews)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(0, builder.build())
        }
    }
    private fun createNotificationChannel(){

        // Channels exist only from API 26. Recreating an existing id does not duplicate it, so
        // calling this on every post is harmless.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // IMPORTANCE_LOW shows the notification without sound.
            val channel = NotificationChannel("0","Demo", NotificationManager.IMPORTANCE_LOW)
            val notificationManager = mContext.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
