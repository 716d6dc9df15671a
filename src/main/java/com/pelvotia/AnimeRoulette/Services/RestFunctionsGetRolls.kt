package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.VideoItem
import com.pelvotia.AnimeRoulette.Classes.Models.videoItemArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts a Retrofit callback to onResult: the roll list on a 200 reply, null on transport failure,
 * a reply without a list or any non-200 status.
 */
class RestFunctionsGetRolls(
    private val onResult: (ArrayList<VideoItem>?) -> Unit
): Callback<videoItemArray> {
    override fun onFailure(call: Call<videoItemArray>, t: Throwable) {
        onResult(null)
    }

    override fun onResponse(call: Call<videoItemArray>, response: Response<videoItemArray>) {
        if (response.code() == 200) {
            val body = response.body()!!
            val roles = body.list
            if(roles != null){
                onResult(roles)
            } else onResult(null)
        }else onResult(null)
    }
}
