/*
 * Gives each subclassing activity the locale named by the stored "lang" preference, applied to its
 * context before attaching.
 */
package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val lang = Perf(newBase).getPrefString("lang")
        val locale = Locale(lang)
        super.attachBaseContext(ContextUtils.updateLocale(newBase, locale))
    }
}
