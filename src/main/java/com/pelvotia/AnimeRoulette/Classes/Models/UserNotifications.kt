/*
 * Holds one notification as seven non-null, mutable strings: sender details, recipient, action,
 * date and post id.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class UserNotifications  (

    var from_user: String,
    var from_username: String,
    var from_userimage: String,
    var to_user: String,
    var action: String,
    var date: String,
    var post_id: String

)
