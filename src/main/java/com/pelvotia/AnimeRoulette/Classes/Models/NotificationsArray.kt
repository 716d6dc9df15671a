/*
 * Holds user notifications that Gson maps from the JSON array "notify".
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class NotificationsArray (
    @SerializedName("notify") var notificationsList : ArrayList<UserNotifications>
)
