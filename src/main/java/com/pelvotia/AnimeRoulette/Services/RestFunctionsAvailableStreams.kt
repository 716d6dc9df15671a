package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchArray
import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the services where one anime can be watched. An empty list is not null; null means a
 * transport failure, a non-200 status or a reply without a list.
 */
class RestFunctionsAvailableStreams(
    private val onResult: (ArrayList<WhereToWatchModel>?) -> Unit
) : Callback<WhereToWatchArray> {

    override fun onResponse(call: Call<WhereToWatchArray>, response: Response<WhereToWatchArray>) {
        if (response.code() == 200) {
            val list = response.body()?.data
            if (list != null) {
                onResult(ArrayList(list))
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<WhereToWatchArray>, t: Throwable) {
        onResult(null)
    }
}
