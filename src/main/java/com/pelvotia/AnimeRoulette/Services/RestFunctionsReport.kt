package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * True only for a 200 whose body reads "true"; any other body, status or a failure gives false.
 * Reports, comments and post likes.
 */
class RestFunctionsReport(
    private val onResult: (Boolean) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val isResponse =
                java.lang.Boolean.parseBoolean(response.body()!!.string())
            if (isResponse) {
                onResult(true)
            } else onResult(false)
        } else onResult(false)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(false)
    }
}
