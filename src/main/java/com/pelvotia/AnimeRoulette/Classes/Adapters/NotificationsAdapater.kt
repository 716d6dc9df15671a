/*
 * Lists user notifications as rows with the sender's avatar, a text line and a date, and opens
 * ViewAll when the text is tapped. The tap sends three extras, with type set to onePost plus the
 * post id and target user.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Models.UserNotifications
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.ViewAll
import java.util.ArrayList

class NotificationsAdapater(private val notifications: ArrayList<UserNotifications>) :
    RecyclerView.Adapter<NotificationsAdapater.MyViewHolder>() {

    inner class MyViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
      /**
       * findViewById is widened to View and then cast, so the layout must hold these ids with
       * these widget types or building the holder throws.
       */
      val title = convertView.findViewById<View>(R.id.news_title) as TextView
      val date = convertView.findViewById<View>(R.id.news_date) as TextView
      val imageview = convertView.findViewById<View>(R.id.avatar_notify) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_news_layout, parent, false)
        return MyViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val list_item = notifications[position]
        val context = holder.itemView.context
        // A from_username of user1 and an action of liked your post give the text @user1 liked
        // your post.
        holder.title.text = "@${list_item.from_username} ${list_item.action}"
        holder.date.text = list_item.date
        PicassoWorker().ImageLoader(holder.imageview, list_item.from_userimage);

        // Only the title text is tappable, not the whole row; the listener is replaced on every
        // bind and captures this position's item.
        holder.title.setOnClickListener {
            val intent = Intent(context, ViewAll::class.java).apply {
                putExtra("type", "onePost")
                putExtra("pid", list_item.post_id)
                putExtra("to_user", list_item.to_user)
            }
            context.startActivity(intent)
        }
    }
    override fun getItemCount(): Int {
        return notifications.size
    }
}
