/*
 * Gson fills each field from the one-letter JSON key in its SerializedName annotation.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

/**
 * Property names can change freely, but altering an annotation key stops that field matching
 * incoming JSON.
 */
data class Chars(
    @SerializedName("m")
    var mal_id: String,
    @SerializedName("t")
    var title: String,
    @SerializedName("r")
    var rank: String,
    @SerializedName("u")
    var url: String,
    @SerializedName("i")
    var image_url: String,
    @SerializedName("a")
    var anime: String)
