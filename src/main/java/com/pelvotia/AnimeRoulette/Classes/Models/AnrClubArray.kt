/*
 * Holds a batch of club posts as one mutable list.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

data class AnrClubArray(
    var posts: ArrayList<AnrClubModel>
){

}
