package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.commentModel
import com.pelvotia.AnimeRoulette.Classes.Models.commentsArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers one page of a post's comments. An empty page is an empty list; null means a transport
 * failure, a non-200 status or a reply without a list.
 */
class RestFunctionsComments(
    private val onResult: (ArrayList<commentModel>?) -> Unit
) : Callback<commentsArray> {

    override fun onResponse(call: Call<commentsArray>, response: Response<commentsArray>) {
        if (response.code() == 200) {
            val list = response.body()?.comments
            if (list != null) {
                onResult(ArrayList(list))
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<commentsArray>, t: Throwable) {
        onResult(null)
    }
}
