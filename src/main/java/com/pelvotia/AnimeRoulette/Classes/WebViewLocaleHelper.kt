package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.pelvotia.AnimeRoulette.lingver.Lingver

/**
 * From Android N the first WebView of a process loads its own resources and puts the system
 * locale back on the app's resources. Creating that WebView up front, then laying the chosen
 * locale again, keeps the screen in the user's language.
 */
class WebViewLocaleHelper(private val context: Context) {

    fun implementWorkaround() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        WebView(context).destroy()
        val locale = Lingver.getInstance().getLocale()
        ContextUtils.applyLocale(context.resources, locale)
        ContextUtils.applyLocale(context.applicationContext.resources, locale)
    }
}
