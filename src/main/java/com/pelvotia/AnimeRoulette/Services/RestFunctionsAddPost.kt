package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * True for a "true" body, false for any other 200 body, null for a non-200 status or failure.
 * Posts, the contact form and the recovery email check.
 */
class RestFunctionsAddPost(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val isResponse =
                java.lang.Boolean.parseBoolean(response.body()!!.string())
            if (isResponse) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
