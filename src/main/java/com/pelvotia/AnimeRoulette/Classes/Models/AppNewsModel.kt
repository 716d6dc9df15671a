/*
 * Holds one news entry's text, date, redirect value and link as strings.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class AppNewsModel(
    var text: String,
    var date: String,
    var hasRedirect: String,
    var link: String
)
