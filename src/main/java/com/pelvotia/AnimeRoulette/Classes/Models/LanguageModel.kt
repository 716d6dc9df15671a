/*
 * Pairs an Int image value with a title string for one language.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class LanguageModel(
    var image: Int,
    var title: String
)
