/*
 * Keeps the chosen locale in the store and applies it to the app. init must run before
 * getInstance. It captures the device locale and, when the store follows the system, refreshes the
 * stored locale from it. It then applies the stored locale to the application and registers a
 * callback for each new activity. setLocale and setFollowSystemLocale write the store before
 * applying, so later activities read the new value.
 */
package com.pelvotia.AnimeRoulette.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import com.pelvotia.AnimeRoulette.Classes.ContextUtils
import com.pelvotia.AnimeRoulette.lingver.store.PreferenceLocaleStore
import java.util.Locale

/**
 * Holds the app's language: the locale kept in [store] is set as the default, laid over the
 * application's resources and over those of every activity created after.
 */
class Lingver private constructor(
    private val store: PreferenceLocaleStore,
    private val systemLocale: Locale
) {

    /**
     * Read from the store on every call, so it always reflects the last setLocale or
     * setFollowSystemLocale.
     */
    fun getLocale(): Locale = store.getLocale()

    fun getLanguage(): String = store.getLocale().language

    fun setLocale(context: Context, language: String, country: String = "") {
        // With the default country, only the language is set, e.g. setLocale(ctx, "es") gives
        // Locale("es", "").
        val locale = Locale(language, country)
        // Clearing the flag stops init on a later start from replacing this choice with the device
        // locale.
        store.setFollowSystemLocale(false)
        store.setLocale(locale)
        apply(context, locale)
    }

    /**
     * Drops the chosen locale for the device's, also on later starts.
     */
    fun setFollowSystemLocale(context: Context) {
        store.setFollowSystemLocale(true)
        // systemLocale is taken once in init, so a device language change made while the process
        // lives is seen only at the next init.
        store.setLocale(systemLocale)
        apply(context, systemLocale)
    }

    private fun apply(context: Context, locale: Locale) {
        // The default locale is set too, so formatting that uses Locale.getDefault() follows the
        // app's language.
        Locale.setDefault(locale)
        ContextUtils.applyLocale(context.resources, locale)
        ContextUtils.applyLocale(context.applicationContext.resources, locale)
    }

    companion object {
        /**
         * getInstance before init throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: Lingver

        fun init(application: Application, store: PreferenceLocaleStore): Lingver {
            val lingver = Lingver(store, deviceLocale())
            instance = lingver
            // Re-syncs on each start, so a device language change carries over while the store
            // follows the system.
            if (store.isFollowingSystemLocale()) store.setLocale(lingver.systemLocale)
            lingver.apply(application, store.getLocale())
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Reads the store at creation time, so each new activity gets the locale
                    // current at that moment.
                    ContextUtils.applyLocale(activity.resources, lingver.getLocale())
                }
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return lingver
        }

        fun getInstance(): Lingver = instance

        // The system's resources keep the device locale whatever the app lays over its own.
        @Suppress("DEPRECATION")
        private fun deviceLocale(): Locale {
            val configuration = Resources.getSystem().configuration
            // From API 24 the first entry of the locale list is used; older versions have only the
            // single locale field.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale
        }
    }
}
