/*
 * Data holder for three flags: an error flag plus two separate found flags.
 */
package com.pelvotia.AnimeRoulette.User.Model

data class CheckFav(
    val error: Boolean,
    val found: Boolean,
    val foundsug: Boolean
)
