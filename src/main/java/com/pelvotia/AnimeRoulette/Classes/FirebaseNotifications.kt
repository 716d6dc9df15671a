/*
 * Receives Firebase Cloud Messaging messages and turns the notification part of each one into a
 * system notification with the app's launcher icon. On Android O and later it first registers a
 * default-importance channel and posts through that channel. On older versions it builds a compat
 * notification, whose channel id is ignored there. Both branches post with the same id, so each
 * new message replaces the previous one in the tray.
 */
package com.pelvotia.AnimeRoulette.Classes

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pelvotia.AnimeRoulette.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseNotifications : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A data-only message carries no notification, so there is nothing to show.
        val notification = remoteMessage.notification ?: return
        val notificationTitle = notification.title
        val notificationBody = notification.body
        val ChannelId = "ANIMEROU_ID"
        // CHANNEL is only created on O and later, since NotificationChannel does not exist below
        // that API level. The !! below relies on the same version check.
        val CHANNEL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(ChannelId,"Notification",NotificationManager.IMPORTANCE_DEFAULT)
        }else{
            null
        }
        val mManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mManager.createNotificationChannel(CHANNEL!!)
            val notify = Notification.Builder(
                this@FirebaseNotifications,ChannelId
            ).apply {
                setContentTitle(notificationTitle)
                setContentText(notificationBody)
                setSmallIcon(R.mipmap.ic_launcher)
                setAutoCancel(true)
            }
            NotificationManagerCompat.from(this@FirebaseNotifications).notify(1,notify.build())
        }else{
            val notify = NotificationCompat.Builder(
                this@FirebaseNotifications,ChannelId
            ).apply {
                setContentTitle(notificationTitle)
                setContentText(notificationBody)
                setSmallIcon(R.mipmap.ic_launcher)
                setAutoCancel(true)
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1,notify.build())
        }
        super.onMessageReceived(remoteMessage)
    }

    /**
     * Only logs that a refresh happened. The token itself is neither logged nor stored.
     */
    override fun onNewToken(token: String) {
        Log.d("TOKEN","Refreshed token")
    }
}
