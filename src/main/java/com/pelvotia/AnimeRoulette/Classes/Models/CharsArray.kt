/*
 * Wraps the list of Chars that Gson reads from the JSON key tv.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName

data class CharsArray(
    @SerializedName("tv")
    var charsList: List<Chars>)
