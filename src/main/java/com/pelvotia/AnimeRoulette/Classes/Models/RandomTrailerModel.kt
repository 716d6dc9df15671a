/*
 * Pairs a trailer url with a title; Serializable permits Java object serialization.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RandomTrailerModel (
    @SerializedName("url")
    var url:String,
    @SerializedName("title")
    var title:String
): Serializable
