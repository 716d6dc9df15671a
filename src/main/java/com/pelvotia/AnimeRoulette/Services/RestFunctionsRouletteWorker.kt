/*
 * Handles the reply to a random pick together with the button that started it. A 200 reply always
 * gives onResult a non-null AnimeModel, either the first entry or a placeholder, and leaves btn
 * untouched. Any failure gives null and reverts btn here.
 */
package com.pelvotia.AnimeRoulette.Services

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the first anime of a random pick; btn's loading animation is reverted here only when
 * the request fails (a transport failure or a non-200 status).
 */
class RestFunctionsRouletteWorker(
    private val onResult: (AnimeModel?) -> Unit,
    private val btn: CircularProgressButton
) : Callback<Random> {

    override fun onResponse(call: Call<Random>, response: Response<Random>) {
        if (response.code() == 200) {
            val body: Random = response.body()!!
            val rand = body.random
            if(rand != null && rand.isNotEmpty()){
                onResult(rand[0])
            }else{
                // This is built instead of passing null, so that null keeps meaning a failed
                // request. Fifteen empty strings and a 0 fill its constructor.
                val placeholder = AnimeModel(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    0
                )
                onResult(placeholder)
            }
        } else {
            // onResult runs before the revert, so it still sees btn in its loading state.
            onResult(null)
            btn.revertAnimation()
        }
    }

    override fun onFailure(call: Call<Random>, t: Throwable) {
        onResult(null)
        btn.revertAnimation()
    }

}
