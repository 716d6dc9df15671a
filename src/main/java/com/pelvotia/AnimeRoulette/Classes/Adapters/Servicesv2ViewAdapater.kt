/*
 * It takes LinkModel entries like ServicesViewAdapater, but reads anime_name, score and image_url
 * instead. The cards use horizental_layout, the same card as AnimeViewAdapter. Each bind fills the
 * text, loads the thumbnail through PicassoWorker and sets a thumbnail listener. That listener
 * passes link.link to Init().OpenBrowser, which opens it with an ACTION_VIEW intent.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

/**
 * The titles on one streaming service, as anime thumbnails. A tap opens the title's link.
 */
class Servicesv2ViewAdapater(private var linksList: List<LinkModel>) :
    RecyclerView.Adapter<Servicesv2ViewAdapater.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.thum_title)
        var score: TextView = view.findViewById(R.id.thum_score)
        var thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.horizental_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val link: LinkModel = linksList[position]
        holder.title.text = link.anime_name
        holder.score.text = link.score
        PicassoWorker().ImageLoader(holder.thumbnail, link.image_url)
        val context = holder.itemView.context
        // Only the thumbnail takes taps. The listener is set again on every bind, so a recycled
        // card opens the link of the entry it now shows.
        holder.thumbnail.setOnClickListener {
            Init().OpenBrowser(context, link.link)
        }
    }

    override fun getItemCount(): Int {
        return linksList.size
    }
}
