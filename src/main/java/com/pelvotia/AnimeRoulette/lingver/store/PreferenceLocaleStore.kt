package com.pelvotia.AnimeRoulette.lingver.store

import android.content.Context
import java.util.Locale

/**
 * Keeps the chosen locale, and whether the system's is followed instead, in the app's preferences
 * (the language under Perf's "lang", which BaseActivity reads). [defaultLocale] stands until a
 * locale is first chosen.
 */
class PreferenceLocaleStore(context: Context, private val defaultLocale: Locale) {
    private val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getLocale(): Locale {
        val language = prefs.getString(LANGUAGE_KEY, null) ?: return defaultLocale
        return Locale(language, prefs.getString(COUNTRY_KEY, "") ?: "")
    }

    fun setLocale(locale: Locale) {
        prefs.edit()
            .putString(LANGUAGE_KEY, locale.language)
            .putString(COUNTRY_KEY, locale.country)
            .apply()
    }

    fun isFollowingSystemLocale(): Boolean = prefs.getBoolean(FOLLOW_SYSTEM_KEY, false)

    fun setFollowSystemLocale(follow: Boolean) {
        prefs.edit().putBoolean(FOLLOW_SYSTEM_KEY, follow).apply()
    }

    companion object {
        private const val LANGUAGE_KEY = "lang"
        private const val COUNTRY_KEY = "country"
        private const val FOLLOW_SYSTEM_KEY = "follow_system"
    }
}
