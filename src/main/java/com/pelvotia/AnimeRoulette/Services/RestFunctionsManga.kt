package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers one manga's details, or a random manga; null on transport failure or any non-200 status.
 */
class RestFunctionsManga(
    private val onResult: (MangaModel?) -> Unit
) : Callback<MangaModel> {

    override fun onResponse(call: Call<MangaModel>, response: Response<MangaModel>) {
        if (response.code() == 200) {
            onResult(response.body())
        } else onResult(null)
    }

    override fun onFailure(call: Call<MangaModel>, t: Throwable) {
        onResult(null)
    }
}
