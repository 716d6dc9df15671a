package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.RandomTrailerModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers a random trailer, or a random opening in the trailer's shape; null on transport
 * failure or any non-200 status.
 */
class RestFunctionsRandomTrailer(
    private val onResult: (RandomTrailerModel?) -> Unit
) : Callback<RandomTrailerModel> {

    override fun onResponse(
        call: Call<RandomTrailerModel>,
        response: Response<RandomTrailerModel>
    ) {
        if (response.code() == 200) {
            onResult(response.body())
        } else onResult(null)
    }

    override fun onFailure(call: Call<RandomTrailerModel>, t: Throwable) {
        onResult(null)
    }
}
