/*
 * Wraps a list of where-to-watch entries under a single data field.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class WhereToWatchArray(
    var data: ArrayList<WhereToWatchModel>
)
