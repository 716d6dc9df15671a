package com.pelvotia.AnimeRoulette.Services

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request to the chat server with the given agent string as its User-Agent.
 */
class RestFunctionsChatClientInterceptor(
    private val agent: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("User-Agent", agent)
            .build()
        return chain.proceed(request)
    }
}
