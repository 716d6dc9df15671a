/*
 * Pairs a title with image_url and video_url strings in one record.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class promo(
    var title: String,
    var image_url: String,
    var video_url: String
)
