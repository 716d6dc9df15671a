package com.pelvotia.AnimeRoulette.Services

import android.content.Context
import android.widget.Toast
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.User.Model.UserModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the signed-in or newly signed-up user. When the server sets error, its message is shown and onResult is not called;
 * null means a transport failure or a non-200 status. btn is reverted on every outcome.
 */
class RestFunctionsLogin(
    private val onResult: (UserModel?) -> Unit,
    private val btn: CircularProgressButton,
    private val context: Context
) : Callback<UserModel> {

    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        btn.revertAnimation()
        if (response.code() == 200) {
            val model = response.body()
            if (model != null && model.error) {
                Toast.makeText(context, model.message, Toast.LENGTH_SHORT).show()
            } else onResult(model)
        } else onResult(null)
    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        btn.revertAnimation()
        onResult(null)
    }
}
