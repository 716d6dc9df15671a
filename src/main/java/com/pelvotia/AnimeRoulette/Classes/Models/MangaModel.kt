package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson reads the short JSON keys, so renaming a property is harmless but changing a key breaks
 * parsing. Every field, counts and score included, is a String, so numeric use needs a parse.
 */
data class MangaModel(
    @SerializedName("m")
    val malID: String, //Mal Id of item
    @SerializedName("t")
    val title: String, //Title of item
    @SerializedName("s")
    val synopsis: String, //Plot
    @SerializedName("iu")
    val imageURL: String, //Poster image
    @SerializedName("ty")
    val type: String, // publication type
    @SerializedName("ch")
    val chapters: String, // chapter count
    @SerializedName("vol")
    val volumes: String, // volume count
    @SerializedName("st")
    val status: String, // status (completed)
    @SerializedName("sc")
    var score: String, //Score of the item
    @SerializedName("g")
    val genre: String, // Action, Romance etc
    @SerializedName("r")
    val rank: String, // Mal rank
    @SerializedName("pub")
    val date: String, // publication date
    @SerializedName("sob")
    val scored_by: String, // scored by (1 000 000 users) etc
    @SerializedName("p")
    val popularity: String // popularity
): Serializable
