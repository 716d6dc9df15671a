/*
 * Stores one comment record as eight mutable, non-null strings, including its id and date.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class commentModel(

    var id: String,
    var pid: String,
    var uid: String,
    var un: String,
    var ui: String,
    var uc: String,
    var date: String,
    var tag: String,
)
