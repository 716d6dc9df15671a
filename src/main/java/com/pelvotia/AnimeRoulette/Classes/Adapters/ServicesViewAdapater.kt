/*
 * Each LinkModel becomes one where_to_watch_card showing the service name and its icon, which
 * PicassoWorker loads. A tap on the card goes to Init().OpenBrowser, which starts an ACTION_VIEW
 * intent for the parsed link. It adds FLAG_ACTIVITY_NEW_TASK when the item view's context is not
 * an Activity.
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
 * The services that stream one anime. A tap opens the stream link in the browser.
 */
class ServicesViewAdapater(private var linksList: List<LinkModel>) :
    RecyclerView.Adapter<ServicesViewAdapater.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title = view.findViewById<TextView>(R.id.thum_title_whereToWatch)
        var image = view.findViewById<ImageView>(R.id.thumbnail_whereWatch)
        /**
         * The tap listener goes on this container image rather than on the item view.
         */
        var container = view.findViewById<ImageView>(R.id.container_whereWatch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.where_to_watch_card, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val link: LinkModel = linksList[position]
        holder.title.text = link.service
        PicassoWorker().ImageLoader(holder.image, link.icon)
        val contx = holder.itemView.context
        // Each bind sets a fresh listener holding this entry's link, so a recycled card opens the
        // service it currently shows.
        holder.container.setOnClickListener {
            Init().OpenBrowser(contx, link.link)
        }
    }

    override fun getItemCount(): Int {
        return linksList.size
    }
}
