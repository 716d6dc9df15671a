/*
 * Calls onResult once per request: the link list when a 200 reply carries a non-empty list, and
 * null for an empty or missing list, a non-200 status or a transport failure.
 */
package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Links
import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestFunctionsGetStreams(
    private val onResult: (ArrayList<LinkModel>?) -> Unit
): Callback<Links> {
    override fun onResponse(call: Call<Links>, response: Response<Links>) {
        if (response.code() == 200) {
            val body = response.body()!!
            val list = body.links
            // An empty list is treated like a missing one, so any list handed on holds at least
            // one link.
            if (list != null && list.isNotEmpty()) {
                onResult(list)
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<Links>, t: Throwable) {
        onResult(null)
    }
}
