/*
 * Gson fills promoList and episodesList from the promo and episodes JSON arrays by the annotated
 * names.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class Videos(
    @SerializedName("promo")
    var promoList: ArrayList<promo>,
    @SerializedName("episodes")
    var episodesList: ArrayList<EpisodesModel>,
)
