/*
 * Gson wrapper reading the JSON "notify" array as a list of AppNewsModel.
 */
package com.pelvotia.AnimeRoulette.Classes

import com.pelvotia.AnimeRoulette.Classes.Models.AppNewsModel
import com.google.gson.annotations.SerializedName

data class AppnewsArray(@SerializedName("notify") var newslist: ArrayList<AppNewsModel>)
