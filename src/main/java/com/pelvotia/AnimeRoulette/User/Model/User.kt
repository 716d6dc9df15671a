/*
 * Mutable, Serializable user record; the counts are stored as strings, not numbers, and privacy
 * and notification are boolean flags.
 */
package com.pelvotia.AnimeRoulette.User.Model

import java.io.Serializable

data class User(
    var user_id: String,
    var username: String,
    var token: String,
    var image : String,
    var favCount : String,
    var sugCount : String,
    var isPrivate: Boolean,
    var isNotify: Boolean,
    var tag:String
) : Serializable
