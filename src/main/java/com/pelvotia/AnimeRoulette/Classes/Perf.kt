package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pelvotia.AnimeRoulette.User.Model.User

/**
 * The app's preferences, kept in its default SharedPreferences file. Objects are stored as JSON.
 */
class Perf(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    // "" when the key is unset.
    fun getPrefString(key: String): String {
        return prefs.getString(key, "") ?: ""
    }

    fun setPrefString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    // True when the key is unset; getPrefBoolDefaultFalse gives false instead.
    fun getPrefBool(key: String): Boolean {
        return prefs.getBoolean(key, true)
    }

    fun getPrefBoolDefaultFalse(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    fun setPrefBool(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    // 0 when the key is unset, so "time" reads unpaid until billing stores 1.
    fun getPrefInt(key: String): Int? {
        return prefs.getInt(key, 0)
    }

    fun setPrefInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    // Null when nothing is stored under the key.
    fun getPrefObj(key: String): User? {
        val json = prefs.getString(key, null) ?: return null
        return Gson().fromJson(json, User::class.java)
    }

    fun setPrefObj(key: String, obj: Any) {
        prefs.edit().putString(key, Gson().toJson(obj)).apply()
    }

    fun clearPref(key: String) {
        prefs.edit().remove(key).apply()
    }
}
