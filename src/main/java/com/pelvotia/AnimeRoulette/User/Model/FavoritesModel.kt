/*
 * Data holder pairing one TV result with an error flag and a message.
 */
package com.pelvotia.AnimeRoulette.User.Model

import com.pelvotia.AnimeRoulette.Classes.Models.TV

data class FavoritesModel(
    val error: Boolean,

    val results: TV,
    val message:String
)
