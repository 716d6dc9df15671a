package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.Models.MangaList
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the manga recommended for a genre, type and score. The list may be empty; null means a
 * transport failure, a non-200 status or a reply without a list.
 */
class RestFunctionsMangaRecWorker(
    private val onResult: (ArrayList<MangaModel>?) -> Unit
) : Callback<MangaList> {

    override fun onResponse(call: Call<MangaList>, response: Response<MangaList>) {
        if (response.code() == 200) {
            val list = response.body()?.mangaList
            if (list != null) {
                onResult(ArrayList(list))
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<MangaList>, t: Throwable) {
        onResult(null)
    }
}
