/*
 * Holds one episode's id and title plus the name of its anime.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class EpisodesModel(
    var episode_id: String,
    var title: String,
    var animeName: String
)
