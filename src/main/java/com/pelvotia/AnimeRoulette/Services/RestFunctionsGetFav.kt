package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.TV
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers a list of anime: a page of a user's favorites, the anime recommended from them or for a
 * genre, type and score, or the anime like a title. The list may be empty; null means a
 * transport failure, a non-200 status or a reply without a list.
 */
class RestFunctionsGetFav(
    private val onResult: (ArrayList<AnimeModel>?) -> Unit
) : Callback<TV> {

    override fun onResponse(call: Call<TV>, response: Response<TV>) {
        if (response.code() == 200) {
            val list = response.body()?.animeList
            if (list != null) {
                onResult(ArrayList(list))
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<TV>, t: Throwable) {
        onResult(null)
    }
}
