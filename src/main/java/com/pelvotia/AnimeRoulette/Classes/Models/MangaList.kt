/*
 * Gson fills mangaList with MangaModel entries from the JSON key mg.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class MangaList(
    @SerializedName("mg")
    var mangaList: List<MangaModel>)
