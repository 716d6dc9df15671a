/*
 * Carries a title, description, hasMore flag and action string, all mutable.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class PermiumModel(
    var title:String,
    var desc:String,
    var hasMore:Boolean,
    var action:String
)
