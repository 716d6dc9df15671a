/*
 * Binds a fixed list of comment models to comment cards in a RecyclerView. It decodes each
 * comment's Base64 text and shows the author's name, optional tag and image. The signed-in user is
 * read from preferences under "user" on every bind. Its user_id decides, per row, whether the
 * delete button or the report button is shown. Both actions go through RestFunctions and end in a
 * success toast, and confirming a report also appends the comment's uid to the "blackListComment"
 * preference.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Models.commentModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.UserActivity

import java.nio.charset.Charset

/**
 * The list is held as given and never changed here; getItemCount and onBindViewHolder both read
 * from it.
 */
class commentsAdapter(private var commentsList: List<commentModel>) : RecyclerView.Adapter<commentsAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var username: TextView = view.findViewById(R.id.comments_user_name)
        var comment: TextView = view.findViewById(R.id.comment_content)
        var img: ImageView = view.findViewById(R.id.comments_user_image)
        var tag: TextView = view.findViewById(R.id.user_tag_comments)
        var reportBtn = view.findViewById<ImageView>(R.id.report_comment_btn)
        var deleteBtn = view.findViewById<ImageView>(R.id.delete_comment_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.comments_card, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = commentsList[position]

        // Comment text is stored Base64-encoded
        val decoded = Base64.decode(data.uc,Base64.DEFAULT)
        // The decoded bytes are read as UTF-8 so non-ASCII text survives.
        val commentText = String(decoded, Charset.forName("UTF-8"))

        val context = holder.itemView.context
        val user: User? = Perf(context).getPrefObj("user")

        holder.username.text = data.un
        holder.comment.text = commentText
        // The tag is hidden with GONE when it is null or empty and set back to VISIBLE otherwise,
        // so a recycled card never shows an earlier row's tag.
        if (data.tag != null && data.tag.isNotEmpty()) {
            holder.tag.visibility = View.VISIBLE
            holder.tag.text = data.tag
        } else {
            holder.tag.visibility = View.GONE
        }
        // Matching ids, e.g. user_id "42" and uid "42", show only delete, and differing ids show
        // only report. With no stored user neither branch runs and both buttons are left as they
        // were.
        if (user != null && user.user_id == data.uid) {
            holder.reportBtn.visibility = View.GONE
            holder.deleteBtn.visibility = View.VISIBLE
            holder.deleteBtn.setOnClickListener {
                // The delete request sends the comment's pid, while the report below sends its id.
                removeComment(data.pid, user.user_id, user.token, context)
            }
        } else if (user != null && user.user_id != data.uid) {
            holder.reportBtn.visibility = View.VISIBLE
            holder.deleteBtn.visibility = View.GONE
            holder.reportBtn.setOnClickListener {
                reportComment(data.id, data.uid, user.user_id, context) {
                    // The uid is added to the comma-separated "blackListComment" list once the
                    // report is confirmed with yes. Repeated reports add the same uid again.
                    val blackList = Perf(context).getPrefString("blackListComment")
                    // Example: a stored "a" plus uid "b" becomes "a,b"; an empty preference stores
                    // just "b", so the list never starts with a comma.
                    if (blackList.isNotEmpty()) {
                        Perf(context).setPrefString("blackListComment", "$blackList,${data.uid}")
                    } else {
                        Perf(context).setPrefString("blackListComment", data.uid)
                    }
                }
            }
        }
        PicassoWorker().ImageLoader(holder.img, data.ui)
        // Tapping the image opens UserActivity for this comment's uid.
        holder.img.setOnClickListener {
            val viewProfile = Intent(context, UserActivity::class.java)
            viewProfile.putExtra("uid", data.uid)
            context.startActivity(viewProfile)
        }

        holder.comment.setOnClickListener {
            // This cast requires the item view's context to be an Activity. The isFinishing check
            // keeps the dialog from opening on an Activity that is closing.
            if (!((context as Activity).isFinishing)) {
                AlertDialog.Builder(context)
                        .setTitle("")
                        .setMessage(commentText)
                        .setNeutralButton(context.getString(R.string.goBack), null)
                        .show()
            }
        }
    }

    override fun getItemCount(): Int {
        return commentsList.size
    }

    /**
     * A toast appears only when the callback result is non-null and the Activity is not finishing;
     * a null result shows nothing.
     */
    private fun removeComment(postId: String, uid: String, utoken: String, context: Context) {
        RestFunctions().removeComment(postId, uid, utoken) {
            if (it != null) {
                if (!(context as Activity).isFinishing) {
                    Alert().showToasterSucess(context, context.getString(R.string.done), "")
                }
            }
        }
    }

    private fun reportComment(commentId: String, commentUid: String, reported_by: String, context: Context, onYes: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.report_title)
        builder.setMessage(R.string.report_warning)

        builder.setIcon(android.R.drawable.ic_dialog_alert)
        // onYes runs before the request is sent, so the blacklist entry is stored whether or not
        // the report later succeeds.
        builder.setPositiveButton(context.getString(R.string.yes)) { _, _ ->
            onYes()
            RestFunctions().reportComment(commentId, commentUid, reported_by) {
                if (it != null) {
                    if (!(context as Activity).isFinishing) {
                        Alert().showToasterSucess(context, context.getString(R.string.done),
                                context.getString(R.string.feedback)
                        )
                    }
                }
            }
        }
        // "No" only closes the dialog; nothing is sent or blocked.
        builder.setNegativeButton(context.getString(R.string.no)) { _, _ -> }
        val alertDialog = builder.create()
        // Because the dialog is not cancelable, it closes only through yes or no.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
