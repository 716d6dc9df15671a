/*
 * Shows promotional cards with a title and a thumbnail loaded from the promo's image URL, and
 * starts RandomTrailerActivity with the promo's video URL when a card is tapped. The listener is
 * set on the card's container, and each bind replaces it so a recycled card opens the promo it now
 * shows.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Models.promo
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.RandomTrailerActivity
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

class PromosViewAdpater(private val promosList: List<promo>) :
    RecyclerView.Adapter<PromosViewAdpater.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.promo_title)
        var thumbnail: ImageView = view.findViewById(R.id.thumbnail_promo)
        var container: ConstraintLayout = view.findViewById(R.id.container_promo)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.promo_card, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val list_item = promosList[position]
        holder.title.text = list_item.title
        // A new PicassoWorker is made per bind and given this card's thumbnail with image_url.
        PicassoWorker().ImageLoader(holder.thumbnail, list_item.image_url)
        val context = holder.itemView.context
        holder.container.setOnClickListener {
            val intent = Intent(context, RandomTrailerActivity::class.java).apply {
                // The trailer screen gets the link only under the url_trailer key; nothing else
                // about the promo is passed.
                putExtra("url_trailer", list_item.video_url)
            }
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return promosList.size
    }

}
