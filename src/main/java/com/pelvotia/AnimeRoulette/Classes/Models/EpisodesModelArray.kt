/*
 * Gson fills episodesList from the JSON array under the key episodes.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class EpisodesModelArray(
    @SerializedName("episodes")
    var episodesList: ArrayList<EpisodesModel>
)
