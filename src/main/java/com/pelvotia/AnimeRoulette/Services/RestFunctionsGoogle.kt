package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsGoogle(
    private val onResults: (String?) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // string() reads the whole body into memory at once, and OkHttp lets a body be consumed
        // only once. An error status has no body and gives null, as a transport failure does.
        onResults(response.body()?.string())
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResults(null)
    }
}
