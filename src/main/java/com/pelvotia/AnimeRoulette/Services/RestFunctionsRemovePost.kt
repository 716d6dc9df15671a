/*
 * Reports a post removal as null on a transport failure or non-200 status, and otherwise as the
 * 200 body parsed as a Boolean.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsRemovePost(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val body = response.body()!!.string()
            // parseBoolean is true only for "true" in any letter case, so "TRUE" gives true, while
            // "1" or "true " with a trailing space give false.
            if (body != null && java.lang.Boolean.parseBoolean(body)) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
