/*
 * Shows a fixed list of anime as title, score and thumbnail cards in a RecyclerView. Tapping a
 * thumbnail opens a dialog of three search targets, and the chosen index builds a search URL for
 * that title, which Init().OpenBrowser opens.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.newAnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker

class newAnimeAdapater(private var newAnimeList: List<newAnimeModel>) : RecyclerView.Adapter<newAnimeAdapater.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.thum_title)
        var score: TextView = view.findViewById(R.id.thum_score)
        var thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.horizental_layout, parent, false)
        return MyViewHolder(itemView)

    }

    /**
     * Each bind sets this row's title, score and image and installs a fresh listener that captures
     * this row's data, so a recycled holder searches for the right title.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = newAnimeList[position]

        holder.title.text = data.title
        holder.score.text = data.score

        PicassoWorker().ImageLoader(holder.thumbnail, data.image_url)

        var context = holder.itemView.context
        holder.thumbnail.setOnClickListener {
            // Order matters: the dialog passes the index of the tapped entry, and the when below
            // maps 0 to Google, 1 to Reddit and 2 to the videos search.
            val options = arrayOf<CharSequence>(
                "Google",
                "Reddit",
                context.getString(R.string.Videos)
            )

            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Action))
            builder.setItems(
                options
            ) { dialog, item ->
                when (item) {
                    // The title is URL-encoded, so "One Piece" becomes "One%20Piece" and "&", "#"
                    // or "+" stay part of the query.
                    0 -> Init().OpenBrowser(context,
                        "https://www.google.com/search?q=${Uri.encode(data.title)}"
                    )
                    // The Reddit query is limited to r/anime (restrict_sr=on), includes over-18
                    // posts, covers all time and sorts newest first.
                    1 -> Init().OpenBrowser(context,
                        "https://www.reddit.com/r/anime/search/?q=${Uri.encode(data.title)}&include_over_18=on&restrict_sr=on&t=all&sort=new"
                    )
                    // Index 2, the localized Videos entry, searches YouTube. Any other index
                    // matches no branch, so nothing is opened.
                    2 -> Init().OpenBrowser(context,
                        "https://www.youtube.com/results?search_query=${Uri.encode(data.title)}"
                    )

                }
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    override fun getItemCount(): Int {
        return newAnimeList.size
    }
}
