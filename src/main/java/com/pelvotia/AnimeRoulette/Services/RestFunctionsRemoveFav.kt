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
            // Only a body whose error flag is unset reaches onResult; a refusal, a non-200 status
            // and a transport failure give null.
            if(!obj.error){
                onResult(obj)
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<FavoritesModel>, t: Throwable) {
        onResult(null)
    }
}
