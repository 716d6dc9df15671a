/*
 * Reports a comment report as null on a transport failure or non-200 status, and as true for any
 * 200 reply whose body can be read.
 */
package com.pelvotia.AnimeRoulette.Services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsReportComment(
    private val onResult: (Boolean?) -> Unit
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.code() == 200) {
            val str = response.body()!!.string()
            // Only the status decides the outcome, and the body text is ignored, so "false" also
            // gives true.
            if (str != null) {
                onResult(true)
            } else onResult(false)
        } else onResult(null)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onResult(null)
    }
}
