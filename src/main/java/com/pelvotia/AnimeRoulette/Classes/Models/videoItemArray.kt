/*
 * Wraps a mutable ArrayList of VideoItem objects in one record.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class videoItemArray(
    var list: ArrayList<VideoItem>
)
