/*
 * Pairs an image URL with a link URL for one affiliate entry.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class affilatesModel(
    var image_url: String,
    var url: String

)
