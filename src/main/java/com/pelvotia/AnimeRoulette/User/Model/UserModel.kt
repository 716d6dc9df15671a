/*
 * Wraps one User with an error flag and a message; serializing it also serializes User.
 */
package com.pelvotia.AnimeRoulette.User.Model

import java.io.Serializable

data class UserModel (

    var user : User,
    var error: Boolean,
    var message : String
    ): Serializable
