/*
 * Gson reads the "links" JSON array into a list of LinkModel entries.
 */
package com.pelvotia.AnimeRoulette.Classes

import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import com.google.gson.annotations.SerializedName

data class Links(@SerializedName("links") var links: ArrayList<LinkModel>)
