/*
 * Groups a video's URL, title and description as three non-null, mutable strings.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class VideoItem(
    var videoURL:String,
    var videoTitle:String,
    var videoDesc:String,
)
