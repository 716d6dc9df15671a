// Stand-in for the Unity Ads SDK's banner, which is not served here: a plain "Ad" placeholder for an unpaid user, nothing for a paid one.
package com.pelvotia.AnimeRoulette.Classes.utility

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.pelvotia.AnimeRoulette.Classes.Init

class UnityBannerManager {

    fun InitBanner(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        if (Init().isPremium(activity)) return

        val placeholder = TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.rgb(224, 224, 224))
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        container.addView(
            placeholder,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }
}
