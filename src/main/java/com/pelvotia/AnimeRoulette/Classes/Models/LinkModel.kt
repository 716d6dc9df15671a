/*
 * Groups a service link with its icon, message, image, score and anime name.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class LinkModel(
    var service: String,
    var link: String,
    var icon: String,
    var message: String,
    var image_url: String,
    var score: String,
    var anime_name: String)
