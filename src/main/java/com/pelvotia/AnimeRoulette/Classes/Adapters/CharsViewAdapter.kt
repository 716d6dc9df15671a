/*
 * Shows a list of Chars items as rows with a title, the rank text and an image, and gives each
 * image a four-action tap menu. Three actions build a Google or YouTube search address from the
 * item's title and pass it to Init.OpenBrowser. The fourth sends the item's image_url to
 * RestFunctions.updateProfile as the "image" field, using the user object read through Perf under
 * the key "user". On success the stored user object is rebuilt with the new image and written back
 * under the same key, and a toast or info dialog reports the outcome unless the Activity is
 * finishing.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User

/**
 * getItemCount and onBindViewHolder read charsList directly, so its size and order define the rows
 * and their positions.
 */
class CharsViewAdapter(
    private var charsList: List<Chars>
) : RecyclerView.Adapter<CharsViewAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        // Inflates horizental_layout without attaching it, because the RecyclerView adds the row
        // itself.
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.horizental_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CharsViewAdapter.MyViewHolder, position: Int) {
        // The tap listener captures this item; a recycled holder gets a new listener on each bind,
        // so a tap acts on the item currently shown.
        val chars = charsList[position]
        holder.title.text = chars.title
        holder.score.text = chars.rank
        PicassoWorker().ImageLoader(holder.thumbnail, chars.image_url)
        val context: Context = holder.itemView.context
        holder.thumbnail.setOnClickListener {
            // The order of this array fixes the indexes in the when below: 0 runs a Google web
            // search, 1 a Google image search (tbm=isch), 2 a YouTube search and 3 the profile
            // image update. Reordering one side requires reordering the other.
            val items = arrayOf<String>(
                context.getString(R.string.open_fandom),
                context.getString(R.string.wallpapers),
                context.getString(R.string.Videos),
                context.getString(R.string.use_as_profile)
            )
            val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(context).setTitle(context.getString(R.string.Action))
            builder.setItems(items) { dialog, item ->
                when (item) {
                    0 -> {
                        val init = Init()
                        // The title is URL-encoded; the fixed suffix uses %20 between words.
                        init.OpenBrowser(
                            context,
                            "https://www.google.com/search?q=" + Uri.encode(chars.title) + "%20Anime%20character"
                        )
                    }
                    1 -> {
                        val init = Init()
                        init.OpenBrowser(
                            context,
                            "https://www.google.com/search?q=" + Uri.encode(chars.title) + "%20Wallpaper%20mobile%20anime&tbm=isch"
                        )
                    }
                    2 -> {
                        val init = Init()
                        init.OpenBrowser(
                            context,
                            "https://www.youtube.com/results?search_query=" + Uri.encode(chars.title) + "%20Anime"
                        )
                    }
                    3 -> {
                        updateImage(chars.image_url, context)
                    }
                }
            }

            val alert: androidx.appcompat.app.AlertDialog = builder
                .create()
            alert.show()
        }
    }
    /**
     * Without a stored user it only shows a login prompt. It casts context to Activity for the
     * isFinishing checks, so the row must be shown inside an Activity.
     */
    private fun updateImage(imageLink: String, context: Context) {
        val user = Perf(context).getPrefObj("user")
        if (user != null) {
            val restFunctions = RestFunctions()
            restFunctions.updateProfile(
                user.user_id,
                user.token,
                "image",
                imageLink
            ) { data ->
                if (data != null && !data) {
                    // Keeps the id, name, token and the two flags, puts imageLink in place of the
                    // old image, and sets three other fields to the fixed values "0", "0" and "".
                    val updatedUser = User(
                        user.user_id,
                        user.username,
                        user.token,
                        imageLink,
                        "0",
                        "0",
                        user.isPrivate,
                        user.isNotify,
                        ""
                    )
                    Perf(context).setPrefObj("user", updatedUser)
                    if (!(context as Activity).isFinishing()) {
                        val alert = Alert()
                        alert.showToasterSucess(
                            context,
                            context.getString(R.string.done),
                            ""
                        )
                    }
                } else {
                    if (!(context as Activity).isFinishing()) {
                        val alert = Alert()
                        alert.showToasterError(
                            context,
                            context.getString(R.string.error),
                            context.getString(R.string.unknownError)
                        )
                    }
                }
            }
        } else {
            if (!(context as Activity).isFinishing()) {
                val alert = Alert()
                alert.showInfo(
                    context,
                    context.getString(R.string.Login),
                    context.getString(R.string.pleaseLogin)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return charsList.size

    }
    /**
     * Finds the three child views once per holder, so each bind only sets text, image and
     * listener.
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
