/*
 * Holds one where-to-watch entry: name, link and icon, all non-null strings.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class WhereToWatchModel (
    var name: String,
    var url: String,
    var icon: String
)
