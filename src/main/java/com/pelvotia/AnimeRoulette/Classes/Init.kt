package com.pelvotia.AnimeRoulette.Classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.pelvotia.AnimeRoulette.R
import java.io.Serializable

/**
 * App-wide settings and small helpers. server and chatServer must end in "/", since Retrofit
 * rejects a base URL without it; both point at the stand-in backend on this machine.
 */
class Init {
    val version = "7.1"
    val server = "http://localhost:8765/"
    val chatServer = "http://localhost:8765/"
    // AES256 needs exactly 32 characters; its first 16 are also the IV.
    val secret = "Qm7vR2xK9pLw4tZc8NbY3hDs6FgJ1aUe"

    /**
     * Paid while the "time" pref is 1; unset or any other value is unpaid.
     */
    fun isPremium(context: Context): Boolean {
        return Perf(context).getPrefInt("time") == 1
    }

    /**
     * Reads a Serializable extra of the activity's intent; null when it is missing.
     */
    fun <T : Serializable> getSerializable(activity: Activity, name: String, clazz: Class<T>): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.intent.getSerializableExtra(name, clazz)
        } else {
            @Suppress("DEPRECATION")
            clazz.cast(activity.intent.getSerializableExtra(name))
        }
    }

    fun OpenBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Shares the app's store page.
     */
    fun share(activity: Activity) {
        shareAdvance(activity, activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + activity.packageName)
    }

    fun shareAdvance(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
    }

    fun sendEmail(activity: Activity, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@site.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contact)))
    }
}
