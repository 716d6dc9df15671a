/*
 * Wraps a mutable ArrayList of commentModel entries in one object.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class commentsArray(
    var comments: ArrayList<commentModel> )
