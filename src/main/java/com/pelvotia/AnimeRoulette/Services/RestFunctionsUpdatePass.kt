/*
 * Reports a password update as null when the request fails or returns a non-200 status, and
 * otherwise as the 200 body parsed as a Boolean.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsUpdatePass(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            // The body must be exactly "true", apart from letter case, to give true: "TRUE" does,
            // while "true " with a trailing space or any other text gives false.
            val isResponse =
                java.lang.Boolean.parseBoolean(response.body()!!.string())
            if (isResponse) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }
}
