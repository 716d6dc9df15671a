/*
 * Holds one anime record parsed by Gson, with short JSON keys such as "t" and "sc" mapped to full
 * property names. Numeric-looking values like episodes, rank and popularity stay strings.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only score and match are var, so they can change after parsing. Serializable lets instances go
 * through Java serialization.
 */
data class AnimeModel(
    @SerializedName("m")
    val malID: String,
    @SerializedName("t")
    val title: String,
    @SerializedName("s")
    val synopsis: String,
    @SerializedName("iu")
    val imageURL: String,
    @SerializedName("ty")
    val type: String,
    @SerializedName("e")
    val episodes: String,
    @SerializedName("st")
    val status: String,
    @SerializedName("sc")
    var score: String,
    @SerializedName("g")
    val genre: String,
    @SerializedName("su")
    val studio: String,
    @SerializedName("r")
    val rank: String,
    @SerializedName("ra")
    val rating: String,
    @SerializedName("so")
    val source: String,
    @SerializedName("sob")
    val scored_by: String,
    @SerializedName("p")
    val popularity: String,
    @SerializedName("ma")
    var match: Int
): Serializable {
}
