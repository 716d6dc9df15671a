/*
 * Holds AnimeModel items that Gson maps from the JSON key "random".
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class Random (
    @SerializedName("random")
    val random:List<AnimeModel>
)
