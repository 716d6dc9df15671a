/*
 * Shows the comments of one post page by page and lets a signed-in user add a comment. onCreate
 * reads the user and the post, binds commentList to the RecyclerView through commentAdapter, and
 * loads the first page at offset 0. After that, the endless scroll listener advances offset by 20
 * and calls getComments for each further page. getComments filters out blacklisted uids and
 * appends what is left to the shared commentList. addComment sends Base64 text and appends a
 * locally built entry on success. progressBar is shared by both requests and is hidden in every
 * callback branch.
 */
package com.pelvotia.AnimeRoulette

import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.commentsAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Classes.Models.commentModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import java.nio.charset.Charset

class PostComments : AppCompatActivity() {

     /**
      * Grows by 20 for each further page and is sent to the server as a string.
      */
     var offset = 0

     /**
      * The adapter's backing list, changed in place by getComments and addComment, so each change
      * must be followed by notifyDataSetChanged.
      */
     var commentList = ArrayList<commentModel>()
     private var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null
     lateinit var commentAdapter: commentsAdapter
     lateinit var progressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_comments)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        var currentUser : User? = null

        // currentUser stays null when nothing is stored, which routes the add button to the login
        // alert.
        if(Init().getSerializable(this, "user", User::class.java) != null){
            currentUser = Init().getSerializable(this, "user", User::class.java)
        }

        // The !! throws if no post was passed. Its pid is used for fetching and adding, and its
        // uid is sent as postOwnerId.
        val post = Init().getSerializable(this, "pid", AnrClubModel::class.java)!!
        val pid = post.pid

        val recycler = findViewById<RecyclerView>(R.id.post_comments)
        val text = findViewById<EditText>(R.id.commentInput)
        val addBtn = findViewById<ImageView>(R.id.comment_btn)
        progressBar = findViewById(R.id.comments_prg)

        commentAdapter = commentsAdapter(commentList)

        val layoutManager = LinearLayoutManager(this)
        recycler.layoutManager = layoutManager
        recycler.adapter = commentAdapter
        val dividerItemDecoration = DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.divder_cards)!!)
        recycler.addItemDecoration(dividerItemDecoration)

        getComments(offset.toString(), pid)

        endlessRecyclerViewScrollListener = object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // The offset is advanced before the request. For example, after two loads it is
                // 40, so the third request asks from "40".
                offset += 20
                progressBar.visibility = View.VISIBLE
                getComments(offset.toString(), pid)
            }
        }

        recycler.addOnScrollListener(endlessRecyclerViewScrollListener as EndlessRecyclerViewScrollListener)

        addBtn.setOnClickListener {

            // Either a missing user or an empty input leads to the login alert in the else branch.
            if(currentUser != null && text.text.isNotEmpty()){

                val commentData = text.text.toString()
                //encode utf8, then base64
                val commentUtf8 = commentData.toByteArray(Charset.forName("UTF-8"))
                // The UTF-8 bytes are Base64-encoded with DEFAULT flags, which add line
                // terminators. This encoded string is what is sent and what the local list shows.
                val commentBase64 = Base64.encodeToString(commentUtf8, Base64.DEFAULT)

                val notificationText = getString(R.string.notification_text_comment)

                // postTitle is sent as an empty string, and the notification text comes from
                // resources.
                addComment(pid, currentUser.user_id, currentUser.image, currentUser.username, commentBase64, currentUser.token, post.uid, "", notificationText)
            }else{
                if(!isFinishing){
                    val alert = Alert()
                    alert.showInfo(this, getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
                }
            }
        }
    }

    /**
     * Fetches one page starting at offset for postId, then appends the surviving comments to
     * commentList on the callback.
     */
    fun getComments(offset : String, postId : String)
    {
        // The blacklist is one string of comma-separated uids. A comment is dropped when its uid
        // is one of them.
        val blackList = Perf(this).getPrefString("blackListComment")

        val restFunctions = RestFunctions()

        restFunctions.getComments(offset, postId) { arrayOfComments ->
            if (arrayOfComments != null) {

                if(blackList.isNotEmpty()){
                    for(i in arrayOfComments.indices){
                        // The split is exact and runs for each comment. With the blacklist
                        // "u1,u2", a comment with uid "u2" is dropped and one with "u3" is kept.
                        if(!blackList.split(",").contains(arrayOfComments[i].uid)){
                            progressBar.visibility  = View.GONE
                            commentList.add(arrayOfComments[i])
                            commentAdapter.notifyDataSetChanged()
                        }
                    }
                    // Hides the bar here too, since every comment may have been filtered out.
                    progressBar.visibility  = View.GONE
                }else{
                    progressBar.visibility  = View.GONE
                    // With an empty blacklist, the whole page is appended at once.
                    commentList.addAll(arrayOfComments)
                    commentAdapter.notifyDataSetChanged()
                }

            }else{
                // A null result only hides the bar. Anything already in the list stays.
                progressBar.visibility  = View.GONE
            }
        }
    }

    /**
     * Shows the progress bar, posts the comment, and on success appends it locally instead of
     * refetching.
     */
    private fun addComment(pid: String, uid: String, ui : String, username: String, comment: String, userToken: String, postOwnerId : String, postTitle : String, notificationText : String)
    {
        progressBar.visibility = View.VISIBLE

        val restFunctions = RestFunctions()

        restFunctions.addComment(pid, uid, ui, username, comment, userToken, postOwnerId, postTitle, notificationText) {
            // The result is compared to true, so false leaves the list unchanged and shows the
            // error; the progress bar is hidden either way.
            if (it == true) {
                progressBar.visibility = View.GONE
                // The entry is built from the arguments, with literal "x" in two fields and an
                // empty last field, and goes at the end of the list.
                val commentModel = commentModel("x", pid, uid, username, ui, comment, "x","")
                commentList.add(commentModel)
                commentAdapter.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.GONE
                if (!isFinishing) Alert().showToasterError(this, getString(R.string.error), getString(R.string.unknownError))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
