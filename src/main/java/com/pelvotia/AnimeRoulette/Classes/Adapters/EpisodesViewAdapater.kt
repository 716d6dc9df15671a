/*
 * Shows a list of EpisodesModel items as rows in horizental_layout. Each row puts the episode
 * title in the title view and the episode_id in the score view, and every row shows the anime's
 * image. Tapping an image opens a two-item menu. Each choice builds a query from the episode's
 * animeName, the localized episode label and the id, URL-encodes it, and passes a Google video
 * search or YouTube search address to Init.OpenBrowser.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.EpisodesModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.User.Model.User

/**
 * Here anime supplies only the shared thumbnail image; all row text comes from the episode.
 */
class EpisodesViewAdapater(
    private var episodesList: List<EpisodesModel>,
    private var anime: AnimeModel,
    private var user: User?
) : RecyclerView.Adapter<EpisodesViewAdapater.MyViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.horizental_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EpisodesViewAdapater.MyViewHolder, position: Int) {
        val episodes = episodesList[position]
        // The id is used twice: it is shown as the row's score text and appended as the episode
        // number in both search queries.
        val episodeId: String = episodes.episode_id
        holder.title.text = episodes.title
        holder.score.text = episodeId
        val context: Context = holder.itemView.context
        // Every row loads the same anime.imageURL rather than anything taken from the episode.
        PicassoWorker().ImageLoader(holder.thumbnail, anime.imageURL)
        holder.thumbnail.setOnClickListener(View.OnClickListener {
            // The order of this array fixes the indexes in the when below: 0 is the Google video
            // search and 1 the YouTube search. Any change here must be mirrored there.
            val items = arrayOf<String>(
                context.getString(R.string.googleSearch),
                context.getString(R.string.ytSearch)
            )
            val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(context).setTitle(context.getString(R.string.Action))
            builder.setItems(items) { dialog, item ->
                when (item) {
                    0 -> {
                        val init = Init()
                        // The query is URL-encoded. Example: name "One Piece", episode label
                        // "Episode", id "5" gives q=One%20Piece%20Episode%205&tbm=vid.
                        init.OpenBrowser(
                            context,
                            "https://google.com/search?q=" +
                                    Uri.encode(
                                        episodes.animeName + " " + context.getString(R.string.episode) + " " + episodeId
                                    ) + "&tbm=vid"
                        )
                    }
                    // Uses the same encoded query as branch 0, but on YouTube's results page and
                    // with no tbm parameter.
                    1 -> {
                        val init = Init()
                        init.OpenBrowser(
                            context,
                            "https://www.youtube.com/results?search_query=" +
                                    Uri.encode(
                                        episodes.animeName + " " + context.getString(R.string.episode) + " " + episodeId
                                    )
                        )
                    }
                }
            }
            val alert: androidx.appcompat.app.AlertDialog = builder
                .create()
            alert.show()
        })
    }

    override fun getItemCount(): Int {
        return episodesList.size

    }

    /**
     * Finds the three child views once per holder. The ids match those in CharsViewAdapter because
     * both adapters inflate horizental_layout.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView
        var score: TextView
        var thumbnail: ImageView

        init {
            title = view.findViewById(R.id.thum_title)
            score = view.findViewById(R.id.thum_score)
            thumbnail = view.findViewById(R.id.thumbnail)
        }
    }


}
