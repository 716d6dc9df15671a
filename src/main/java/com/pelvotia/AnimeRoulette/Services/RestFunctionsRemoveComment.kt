/*
 * Reports a comment removal in three states: null on a transport failure or non-200 status, and
 * true when the body of a 200 reply has been read.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsRemoveComment(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val str = response.body()!!.string()
            // The body's content is not inspected, so a reply of "false" still reports true.
            if (str != null ) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
