/*
 * Sets up app-wide state when the process starts. Locale handling is initialized first, from the
 * device's default language. Ads are then initialized only when Init reports the user as not
 * premium. The companion holds language and country code pairs for the supported locales.
 */
package com.pelvotia.AnimeRoulette

import android.app.Application
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.pelvotia.AnimeRoulette.lingver.store.PreferenceLocaleStore
import java.util.Locale

class App : Application() {
    private var unityAdsManager = UnityAdsManager()

    override fun onCreate() {
        super.onCreate()
        // Only the language part of the default locale is kept, so a device set to en-GB gives
        // "en", and the store gets Locale("en") with no country.
        val tag: String = Locale.getDefault().language
        val store = PreferenceLocaleStore(this, Locale(tag))
        // Application.onCreate runs before any activity, so Lingver.getInstance() calls such as
        // the one in AvatarMaker find it initialized.
        Lingver.init(this, store)

        // Ads
        if(!Init().isPremium(this))
            unityAdsManager.initializeAds(this)
    }

    /**
     * Each language code has a matching country constant, for example "pt" with "PT".
     */
    companion object {
        const val LANGUAGE_ES = "es"
        const val LANGUAGE_ES_COUNTRY = "ES"
        const val LANGUAGE_ENGLISH = "en"
        const val LANGUAGE_ENGLISH_COUNTRY = "US"
        const val LANGUAGE_FRENCH = "fr"
        const val LANGUAGE_FRENCH_COUNTRY = "FR"
        const val LANGUAGE_PT = "pt"
        const val LANGUAGE_PT_COUNTRY = "PT"
        const val LANGUAGE_AR = "ar"
        const val LANGUAGE_AR_COUNTRY = "AR"
        const val LANGUAGE_RO = "ro"
        const val LANGUAGE_RO_COUNTRY = "RO"
    }
}
