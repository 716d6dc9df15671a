package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.User.Model.CheckFav
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers whether an anime is among the user's favorites and recommendations; null on a failure,
 * a non-200 status or a reply with its error flag set.
 */
class RestFunctionsFavCheck(
    private val onResult: (CheckFav?) -> Unit
) : Callback<CheckFav> {

    override fun onResponse(call: Call<CheckFav>, response: Response<CheckFav>) {
        if (response.code() == 200) {
            val obj = response.body()
            if (obj != null && !obj.error) {
                onResult(obj)
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<CheckFav>, t: Throwable) {
        onResult(null)
    }
}
