/*
 * Carries a file, title, description and success flag as mutable fields.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class OpeningModel(
    var file:String,
    var title:String,
    var desc:String,
    var success: Boolean
)
