package com.pelvotia.AnimeRoulette.Classes

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The RecyclerView of the video rolls feed, declared by class name in its layout; VideoRolls gives
 * it a vertical layout manager and a PagerSnapHelper so that it pages one clip at a time.
 */
class CustomRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr)
