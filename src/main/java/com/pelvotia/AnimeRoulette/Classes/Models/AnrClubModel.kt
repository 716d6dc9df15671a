/*
 * Describes one club post as read by Gson. Most JSON keys equal the property names, though "ui"
 * keeps its short form. Counts such as likes and comments arrive as strings, while type is an Int
 * and isLiked a Boolean.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is var, so a parsed post can be changed in place, for example its isLiked flag or
 * likes text, without building a new copy.
 */
data class AnrClubModel(
    @SerializedName("pid")
    var pid: String,
    @SerializedName("anime_name")
    var anime_name: String,
    @SerializedName("mal_id")
    var mal_id: String,
    @SerializedName("image")
    var image: String,
    @SerializedName("genre")
    var genre: String,
    @SerializedName("episode")
    var episode: String,
    @SerializedName("animeType")
    var animeType: String,
    @SerializedName("score")
    var score: String,
    @SerializedName("uid")
    var uid: String,
    @SerializedName("ui")
    var ui: String,
    @SerializedName("username")
    var username: String,
    @SerializedName("tag")
    var tag: String,
    @SerializedName("type")
    var type: Int,
    @SerializedName("date")
    var date: String,
    @SerializedName("likes")
    var likes: String,
    @SerializedName("comments")
    var comments: String,
    @SerializedName("isLiked")
    var isLiked: Boolean,
    @SerializedName("action")
    var action: String
): Serializable {}
