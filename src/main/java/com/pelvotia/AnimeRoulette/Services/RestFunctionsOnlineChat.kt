package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.OnlineList
import com.pelvotia.AnimeRoulette.Classes.Models.onlineUsers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the chat's online list on a 200 reply that holds one; otherwise onResult is not
 * called.
 */
class RestFunctionsOnlineChat(
    private val onResult: (ArrayList<onlineUsers>) -> Unit
) : Callback<OnlineList> {

    override fun onResponse(call: Call<OnlineList>, response: Response<OnlineList>) {
        if (response.code() == 200) {
            val list = response.body()?.data
            if (list != null) {
                onResult(list)
            }
        }
    }

    override fun onFailure(call: Call<OnlineList>, t: Throwable) {}
}
