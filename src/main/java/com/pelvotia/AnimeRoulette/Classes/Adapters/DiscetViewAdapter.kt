/*
 * Shows a list of AnimeModel items as rows with a title, score and image, inflated from
 * discret_scroll_layout. Tapping an image starts the AnimeInfo activity and passes two extras:
 * "anime" holds the tapped item and "user" holds the object read through Perf under the key
 * "user". Each bind replaces the listener with one for the newly bound item.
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

class DiscetViewAdapter(
    private var animeList: List<AnimeModel>
) : RecyclerView.Adapter<DiscetViewAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.discret_scroll_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DiscetViewAdapter.MyViewHolder, position: Int) {
        val anime = animeList[position]
        holder.title.text = anime.title
        holder.score.text = (anime.score)
        PicassoWorker().ImageLoader(holder.thumbnail, anime.imageURL)
        val context: Context = holder.itemView.context
        holder.thumbnail.setOnClickListener {
            val intent = Intent(context, AnimeInfo::class.java)
            // Casts the row's context to Activity, so the list must be hosted in an Activity. The
            // "user" extra can be null when nothing is stored under that key.
            val user = Perf(context as Activity).getPrefObj("user")
            intent.putExtra("anime", anime)
            intent.putExtra("user", user)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return animeList.size

    }
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView
        var score: TextView
        var thumbnail: ImageView

        init {
            title = view.findViewById(R.id.thum_title_discret)
            score = view.findViewById(R.id.thum_score_discret)
            thumbnail = view.findViewById(R.id.thumbnail_discret)
        }
    }


}
