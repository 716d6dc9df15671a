package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.User.Model.FavoritesModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsRemoveFav(
    private val onResult: (FavoritesModel?) -> Unit
): Callback<FavoritesModel> {

    override fun onResponse(
        call: Call<FavoritesModel>,
        response: Response<FavoritesModel>
    ) {
        if(response.code() == 200) {
            val obj = response.body()!!
            // Only a body whose error flag is unset reaches onResult; null comes solely from a
            // transport failure.
            if(!obj.error){
                onResult(obj)
            }
        }
    }

    override fun onFailure(call: Call<FavoritesModel>, t: Throwable) {
        onResult(null)
    }
}
