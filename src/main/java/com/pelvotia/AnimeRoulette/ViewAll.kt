/*
 * Shows one of three lists in a single RecyclerView, chosen by the "type" extra: a user's
 * favourite anime in a three-column grid, a user's posts in a divided vertical list, or a single
 * post. onCreate sets up the adapter and layout for that mode and sends the first request at
 * offset 0. The two paged modes also attach an endless-scroll listener that moves the shared
 * offset forward and requests the next page. Each load method calls RestFunctions with a callback
 * that appends non-null results to animeArray or postArray and notifies the matching adapter.
 * Whether the signed-in user's id equals the "uid" extra decides which request is sent and whether
 * a token is included.
 */
package com.pelvotia.AnimeRoulette

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnrClubAdapter
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User

class ViewAll : AppCompatActivity() {

    /**
     * Assigned only in the "fav" branch, so the favourite loaders must only run in that mode or
     * they hit an uninitialised lateinit.
     */
    internal lateinit var adpater: AnimeViewAdapter
    private lateinit var postsAdpater: AnrClubAdapter
    internal lateinit var progressBar: ProgressBar
    private lateinit var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener
    /**
     * Backing list shared with the adapter; each page is appended and this class never clears it.
     */
    internal val animeArray = ArrayList<AnimeModel>()
    private val postArray = ArrayList<AnrClubModel>()
    /**
     * Shared paging cursor that starts at 0. It grows by 20 per favourites page and by 10 per
     * posts page, so the third favourites request sends "40".
     */
    internal var offset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)
        // The `!!` throws if the theme provides no action bar; the up arrow enabled here is
        // handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val rv = findViewById<RecyclerView>(R.id.view_all_recycler)
        progressBar = findViewById<View>(R.id.view_all_prg) as ProgressBar


        // `extras!!` throws when the intent has no extras. A missing "type" becomes the string
        // "null", which matches no branch and leaves the list empty.
        val viewType = intent.extras!!.getString("type").toString()
        // Null when nothing is stored under "user", so every branch checks it before reading
        // user_id or token.
        val user = Init().getSerializable(this, "user", User::class.java)
        // Defaults to the literal "null" when no "uid" extra was given, which then never equals a
        // real user_id.
        val uid = intent.extras!!.getString("uid", "null")
        when(viewType) {
            "fav" -> {
                adpater = AnimeViewAdapter(animeArray)
                val mLayoutManager = GridLayoutManager(this, 3)
                rv.layoutManager = mLayoutManager
                rv.itemAnimator = DefaultItemAnimator()
                rv.addItemDecoration(
                    GridItemDecoration(
                        0,
                        3
                    )
                )
                rv.adapter = adpater

                // The token-bearing request is used only when the signed-in user is viewing their
                // own favourites.
                if (user != null && user.user_id == uid) {
                    loadFavThisUser(user.user_id, offset.toString(), user.token)
                } else {
                    loadFavByID(uid, offset.toString(), progressBar)
                }

                endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(
                    mLayoutManager
                ) {
                    // The offset is raised before the request so the page at offset 0 is not
                    // fetched twice; the second page asks for offset 20.
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        offset += 20
                        progressBar.visibility = View.VISIBLE
                        if (user != null && user.user_id == uid) {
                            loadFavThisUser(user.user_id, offset.toString(), user.token)
                        } else {
                            loadFavByID(uid, offset.toString(), progressBar)
                        }
                    }
                }
                rv.addOnScrollListener(endlessRecyclerViewScrollListener)
            }

            "post" -> {
                postsAdpater = AnrClubAdapter(postArray)
                val mlayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rv.layoutManager = mlayoutManager
                rv.itemAnimator = DefaultItemAnimator()
                val dividerItemDecoration =
                    DividerItemDecoration(this, RecyclerView.VERTICAL)
                val drawable = getDrawable(R.drawable.divder_cards)!!
                dividerItemDecoration.setDrawable(drawable)
                rv.addItemDecoration(dividerItemDecoration)
                rv.adapter = postsAdpater

                // Three cases: own posts with the token, another user's posts with the viewer's
                // id, or no signed-in user with "000" as the viewer id.
                if (user != null && user.user_id == uid) {
                    loadThisUserPosts(offset.toString(), uid, user.user_id, progressBar, user.token)
                } else if (user != null && user.user_id != uid) {
                    loadPosts(offset.toString(), uid, user.user_id, progressBar)
                } else {
                    loadPosts(offset.toString(), uid, "000", progressBar)
                }

                endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(
                    mlayoutManager
                ) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        // Posts page in steps of 10, unlike the step of 20 used for favourites.
                        offset += 10
                        progressBar.visibility = View.VISIBLE
                        if (user != null && user.user_id == uid) {
                            loadThisUserPosts(offset.toString(), uid, user.user_id, progressBar, user.token)
                        } else if (user != null && user.user_id != uid) {
                            loadPosts(offset.toString(), uid, user.user_id, progressBar)
                        } else {
                            loadPosts(offset.toString(), uid, "000", progressBar)
                        }

                    }
                }
                rv.addOnScrollListener(endlessRecyclerViewScrollListener)


            }

            "onePost" -> {
                // The casts throw if "pid" or "to_user" is missing or is not a String. This mode
                // loads once and attaches no scroll listener.
                val pid = intent.extras!!.get("pid") as String
                val toUser = intent.extras!!.get("to_user") as String
                postsAdpater = AnrClubAdapter(postArray)
                val mlayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rv.layoutManager = mlayoutManager
                rv.itemAnimator = DefaultItemAnimator()
                val dividerItemDecoration =
                    DividerItemDecoration(this, RecyclerView.VERTICAL)
                val drawable = getDrawable(R.drawable.divder_cards)!!
                dividerItemDecoration.setDrawable(drawable)
                rv.addItemDecoration(dividerItemDecoration)
                rv.adapter = postsAdpater

                getOnePost(pid, toUser, progressBar)
            }
        }
    }

    /*
        Loads the favourites of any user by id, without an access token.
    */
    internal fun loadFavByID(userId: String, offset: String, progressBar: ProgressBar) {
        // The callback hides the passed progress bar whether or not a result arrives, and appends
        // only a non-null result before refreshing the grid.
        RestFunctions().getFavById(userId, offset) { result ->
            if (result != null) {
                progressBar.visibility = View.INVISIBLE
                animeArray.addAll(result)
                adpater.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }


    /*
        Loads the favourites of the signed-in user, using the access token.
    */

    internal fun loadFavThisUser(userId: String, offset: String, token: String) {
        // Unlike loadFavByID, this reads the progressBar field, so it must run after onCreate has
        // assigned that field.
        RestFunctions().getFav(userId, offset, token) { result ->
            if (result != null) {
                progressBar.visibility = View.INVISIBLE
                animeArray.addAll(result)
                adpater.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    /*
        Loads the posts of another user by id.
    */

    internal fun loadPosts(offset: String, userId: String, thisUserId: String, progressBar: ProgressBar) {
        // The progress bar is also handed to getPostById. This callback hides it only on a null
        // result, and on success it appends the posts and refreshes the list.
        RestFunctions().getPostById(userId, thisUserId, offset, progressBar) { result ->
            if (result != null) {
                postArray.addAll(result)
                postsAdpater.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    /*
        This is for the user's own post!
    */

    internal fun loadThisUserPosts(offset: String, userId: String, thisUserId: String, progressBar: ProgressBar, token: String) {
        // Same flow as loadPosts, but sends the token through getPostByUser for the signed-in
        // user's own posts.
        RestFunctions().getPostByUser(userId, thisUserId, offset, progressBar, token) { result ->
            if (result != null) {
                postArray.addAll(result)
                postsAdpater.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Appends the returned post list to postArray. It runs once with no offset, so postArray holds
     * only this result.
     */
    private fun getOnePost(pid: String, thisUser: String, progressBar: ProgressBar) {

        RestFunctions().getSinglePostById(pid, thisUser, progressBar) { result ->
            if (result != null) {
                postArray.addAll(result)
                postsAdpater.notifyDataSetChanged()
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id comes from the up arrow enabled in onCreate and is treated as a back press.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
