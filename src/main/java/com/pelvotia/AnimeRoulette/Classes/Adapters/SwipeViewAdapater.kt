/*
 * Swipe cards are inflated from swipe_card and filled position by position with title, score, type
 * and a poster that PicassoWorker loads. Unlike the other anime adapters, this one sets no click
 * listener and reads no preferences, so a card carries display data only. The list is never
 * replaced here, so the card count is always its size.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

/**
 * The cards of the Swipe deck. Swipe itself opens AnimeInfo when a card leaves to the right.
 */
class SwipeViewAdapater(private var animeList: List<AnimeModel>) :
    RecyclerView.Adapter<SwipeViewAdapater.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.swipe_title)
        var score: TextView = view.findViewById(R.id.swipe_score)
        var type: TextView = view.findViewById(R.id.swipe_type)
        var poster: ImageView = view.findViewById(R.id.swipe_poster)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.swipe_card, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val anime = animeList[position]
        holder.title.text = anime.title
        holder.score.text = anime.score
        holder.type.text = anime.type
        PicassoWorker().ImageLoader(holder.poster, anime.imageURL)
    }

    override fun getItemCount(): Int {
        return animeList.size
    }
}
