package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

object ContextUtils {

    /**
     * Returns a context over [context] whose resources speak [locale], with its layout direction.
     */
    fun updateLocale(context: Context, locale: Locale): Context =
        context.createConfigurationContext(localeConfiguration(context.resources, locale))

    /**
     * Lays [locale] over resources already in use, such as the application's or an activity's.
     */
    @Suppress("DEPRECATION")
    fun applyLocale(resources: Resources, locale: Locale) {
        resources.updateConfiguration(localeConfiguration(resources, locale), resources.displayMetrics)
    }

    private fun localeConfiguration(resources: Resources, locale: Locale): Configuration {
        val configuration = Configuration(resources.configuration)
        // Sets the locale list to this one locale and the layout direction that goes with it.
        configuration.setLocale(locale)
        return configuration
    }
}
