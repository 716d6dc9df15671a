/*
 * Applies the result of a request that makes the profile public. Only an error value of false
 * counts as success; true or null shows an error toast unless Settings is finishing. On success
 * the "isPrivate" pref becomes false, and the screen's user is replaced by a copy with isPrivate
 * false, which is also saved under "user".
 */
package com.pelvotia.AnimeRoulette

import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.User.Model.User

internal class PrivateDisabledCallback(private val settings: Settings) : Function1<Boolean?, Unit>{
    override fun invoke(error: Boolean?) {
        if (error == false) {
            Perf(settings).setPrefBool(
                "isPrivate",
                false
            )
            val user = settings.user

            // The notify flag and the remaining fields are carried over from settings.user, which
            // must be non-null here.
            Perf(settings).setPrefObj(
                "user",
                User(
                    user!!.user_id,
                    user!!.username,
                    user!!.token,
                    user!!.image,
                    user!!.favCount,
                    user!!.sugCount,
                    false,
                    user!!.isNotify, user!!.tag
                ).also { settings.user = it }
            )

        }else{
            if (!settings.isFinishing) {
                Alert().showToasterError(
                    settings,
                    settings.getString(R.string.error),
                    settings.getString(R.string.unknownError)
                )
            }
        }
    }
}
