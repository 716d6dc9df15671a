/*
 * Shows a list of streaming services as cards. Each bind sets the service name, loads its icon
 * through PicassoWorker, and makes a tap on the card's container open the service URL through
 * Init.OpenBrowser.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

class WhereToWatchAdapter(private var servicesList: List<WhereToWatchModel>) :
    RecyclerView.Adapter<WhereToWatchAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title = view.findViewById<TextView>(R.id.thum_title_whereToWatch)
        var image = view.findViewById<ImageView>(R.id.thumbnail_whereWatch)
        /**
         * This view, rather than the whole item, receives the click that opens the service URL.
         */
        var container = view.findViewById<ImageView>(R.id.container_whereWatch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.where_to_watch_card, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val service: WhereToWatchModel = servicesList[position]

        holder.title.text = service.name

        PicassoWorker().ImageLoader(holder.image, service.icon)

        val contx = holder.itemView.context

        // The listener is replaced on every bind, so a recycled holder opens the URL of the item
        // it currently shows, not a stale one.
        holder.container.setOnClickListener {
            Init().OpenBrowser(contx, service.url)
        }
    }

    override fun getItemCount(): Int {
        return servicesList.size
    }

}
