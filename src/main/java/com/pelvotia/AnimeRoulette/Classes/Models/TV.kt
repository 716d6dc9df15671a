/*
 * Gson fills animeList with AnimeModel items from the JSON key "tv".
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class TV (
    @SerializedName("tv")
    var animeList:List<AnimeModel>
)
