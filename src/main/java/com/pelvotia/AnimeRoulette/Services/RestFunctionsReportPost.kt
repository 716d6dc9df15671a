/*
 * Turns the reply to a post report into onResult: null when the request fails or the status is not
 * 200, and true once a 200 body has been read.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsReportPost(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val str = response.body()!!.string()
            // The body's content plays no part, so any 200 reply counts as success.
            if (str != null) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
