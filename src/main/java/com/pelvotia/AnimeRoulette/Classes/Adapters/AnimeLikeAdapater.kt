/*
 * Each AnimeModel in the list becomes one anime_like_card, in list order. onCreateViewHolder
 * inflates a card, and MyViewHolder looks up its four views once. onBindViewHolder then fills
 * those views from the entry at the position and hands the thumbnail and URL to PicassoWorker. It
 * also sets the tap listener. The list is never replaced here, so getItemCount is always its size.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

/**
 * Rows of anime like the chosen title, each with its match percent. A tap opens AnimeInfo.
 */
class AnimeLikeAdapater(private var animeList: List<AnimeModel>) :
    RecyclerView.Adapter<AnimeLikeAdapater.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.anime_like_title)
        var score: TextView = view.findViewById(R.id.anime_like_score)
        var match: TextView = view.findViewById(R.id.anime_like_match)
        var thumbnail: ImageView = view.findViewById(R.id.anime_like_thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.anime_like_card, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val anime = animeList[position]
        holder.title.text = anime.title
        holder.score.text = anime.score
        // The match value gets a percent sign appended, so a match of 87 shows as "87%".
        holder.match.text = "${anime.match}%"
        PicassoWorker().ImageLoader(holder.thumbnail, anime.imageURL)
        val context: Context = holder.itemView.context
        // A new listener replaces the old one on every bind, so a recycled card opens the anime it
        // shows now, not the one it showed before.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AnimeInfo::class.java)
            // The user is read from preferences when the card is tapped, not when it is bound, so
            // it reflects what is stored at that moment and is null if nothing is stored.
            val user = Perf(context as Activity).getPrefObj("user")
            intent.putExtra("anime", anime)
            intent.putExtra("user", user)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return animeList.size
    }
}
