package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotation ties newList to the "top" key, so renaming the property doesn't
 * affect parsing.
 */
data class newAnimeArray(
    @SerializedName("top") // Вытащить данные из блока - top
    var newList: List<newAnimeModel>
)
