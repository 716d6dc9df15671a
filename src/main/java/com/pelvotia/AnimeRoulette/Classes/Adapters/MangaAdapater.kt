/*
 * Binds manga entries to horizontal thumbnail cards showing title, score and an image from the
 * entry's URL, and opens MangaActivity with the tapped entry. Each bind replaces the thumbnail's
 * click listener, so a recycled card always launches the entry it currently displays.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.MangaActivity
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

class MangaAdapater(private val mangaList:List<MangaModel>): RecyclerView.Adapter<MangaAdapater.MyViewHolder>() {
    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.thum_title)
        var score: TextView = view.findViewById(R.id.thum_score)
        var thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.horizental_layout, parent, false )
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val models = mangaList[position]
        holder.title.text = models.title
        holder.score.text = models.score
        // A new PicassoWorker is made on every bind and given this holder's thumbnail and the
        // entry's imageURL.
        PicassoWorker().ImageLoader(holder.thumbnail, models.imageURL);

        val context = holder.itemView.context
        holder.thumbnail.setOnClickListener {
            val intent = Intent(context, MangaActivity::class.java)
            // The receiving screen must read the model under the "manga" key.
            intent.putExtra("manga", models)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mangaList.size
    }
}
