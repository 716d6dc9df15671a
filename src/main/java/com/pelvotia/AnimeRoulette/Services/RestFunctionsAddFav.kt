package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.User.Model.FavoritesModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * True when the favorite was added (error unset), false when the server sets error, null on a
 * transport failure or a non-200 status.
 */
class RestFunctionsAddFav(
    private val onResult: (Boolean?) -> Unit
) : Callback<FavoritesModel> {

    override fun onResponse(
        call: Call<FavoritesModel>,
        response: Response<FavoritesModel>
    ) {
        if (response.code() == 200) {
            val obj = response.body()
            onResult(obj != null && !obj.error)
        } else onResult(null)
    }

    override fun onFailure(call: Call<FavoritesModel>, t: Throwable) {
        onResult(null)
    }
}
