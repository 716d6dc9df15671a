package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers one anime's details, or the random anime whose synopsis is the text to guess from;
 * null on transport failure or any non-200 status.
 */
class RestFunctionsAnime(
    private val onResult: (AnimeModel?) -> Unit
) : Callback<AnimeModel> {

    override fun onResponse(call: Call<AnimeModel>, response: Response<AnimeModel>) {
        if (response.code() == 200) {
            onResult(response.body())
        } else onResult(null)
    }

    override fun onFailure(call: Call<AnimeModel>, t: Throwable) {
        onResult(null)
    }
}
