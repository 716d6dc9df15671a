/*
 * Reports removing a post like as a plain Boolean that is true only when a 200 reply's body parses
 * as true.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsRemovePostLike(
    private val onResult: (Boolean) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val body = response.body()!!.string()
            if (body != null && java.lang.Boolean.parseBoolean(body)) {
                onResult(true)
            } else onResult(false)
        } else onResult(false)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(false)
    }
}
