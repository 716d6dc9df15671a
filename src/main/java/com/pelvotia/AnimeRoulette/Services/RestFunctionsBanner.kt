package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the banner of one language; null on transport failure or any non-200 status.
 */
class RestFunctionsBanner(
    private val onResult: (affilatesModel?) -> Unit
) : Callback<affilatesModel> {

    override fun onResponse(call: Call<affilatesModel>, response: Response<affilatesModel>) {
        if (response.code() == 200) {
            onResult(response.body())
        } else onResult(null)
    }

    override fun onFailure(call: Call<affilatesModel>, t: Throwable) {
        onResult(null)
    }
}
