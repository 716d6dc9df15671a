package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsUpdateProfile(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val body = response.body()!!.string()
            // The body is the server's error flag: "false" once the update is done, "true" (in any
            // letter case) when it was refused; a transport failure reports null.
            if (body != null && java.lang.Boolean.parseBoolean(body)) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
