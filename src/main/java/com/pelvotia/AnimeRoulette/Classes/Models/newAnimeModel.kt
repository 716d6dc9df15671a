/*
 * One anime list entry; all fields, rank and score included, are strings.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class newAnimeModel(
    var mal_id: String,
    var rank: String,
    var title: String,
    var url: String,
    var image_url: String,
    var type: String,
    var score: String )
