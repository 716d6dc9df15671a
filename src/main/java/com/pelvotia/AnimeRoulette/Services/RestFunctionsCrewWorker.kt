package com.pelvotia.AnimeRoulette.Services

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Classes.Models.CharsArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the characters of a random crew; null on transport failure, a non-200 status or a
 * reply without a list. btn's loading animation is reverted on every outcome.
 */
class RestFunctionsCrewWorker(
    private val btn: CircularProgressButton,
    private val onResult: (ArrayList<Chars>?) -> Unit
) : Callback<CharsArray> {

    override fun onResponse(call: Call<CharsArray>, response: Response<CharsArray>) {
        btn.revertAnimation()
        if (response.code() == 200) {
            val list = response.body()?.charsList
            if (list != null) {
                onResult(ArrayList(list))
            } else onResult(null)
        } else onResult(null)
    }

    override fun onFailure(call: Call<CharsArray>, t: Throwable) {
        btn.revertAnimation()
        onResult(null)
    }
}
