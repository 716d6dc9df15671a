package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.User.Model.UserModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers one user's public profile; null on a transport failure, a non-200 status or a reply
 * with its error flag set.
 */
class RestFunctionsFetchUser(
    private val onResult: (UserModel?) -> Unit
) : Callback<UserModel> {

    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        if (response.code() == 200) {
            val model = response.body()
            if (model != null && !model.error) {
                onResult(model)
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        onResult(null)
    }
}
