/*
 * Holds a name, avatar and count, each stored as a String.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class onlineUsers(
    var name: String,
    var avatar: String,
    var count: String
)
