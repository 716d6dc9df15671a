/*
 * Shows another user's profile. onCreate reads the "uid" extra, binds the header views, and sets
 * up a horizontal favorites list and a vertical posts list. It then starts three RestFunctions
 * requests whose callbacks fill the header or append to favArray and postArray and refresh the
 * adapters. The posts request also carries the stored viewer's id, or a fixed fallback id when
 * none is stored. Two buttons open ViewAll with the same uid and a "fav" or "post" type.
 */
package com.pelvotia.AnimeRoulette.User

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnrClubAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.Model.UserModel
import com.pelvotia.AnimeRoulette.ViewAll

class UserActivity : AppCompatActivity() {
    /**
     * Paging offsets are sent as strings. Both start at 0, so onCreate asks for the first page of
     * each list.
     */
    private var offset = 0
    private var offset_post = 0

    /**
     * The callbacks append to these lists and then call notifyDataSetChanged on the adapters built
     * from them.
     */
    private val favArray = ArrayList<AnimeModel>()
    private val postArray = ArrayList<AnrClubModel>()

    /**
     * All of these are assigned in onCreate after setContentView and are read later in the request
     * callbacks.
     */
    private lateinit var main_prg: ProgressBar
    private lateinit var ln_prg : ProgressBar
    private lateinit var profileImage: ImageView
    private lateinit var usernameText : TextView
    private lateinit var userTag : TextView
    private lateinit var favCounts : TextView
    private lateinit var sugsCounts : TextView
    /**
     * Holds the "uid" extra, which is reused for every request and both ViewAll intents.
     */
    private lateinit var userId : String

    private lateinit var favAdpater: AnimeViewAdapter
    private lateinit var postsAdpater: AnrClubAdapter

    private var endlessRecyclerFavorites: EndlessRecyclerViewScrollListener? = null
    private var endlessRecyclerPosts: EndlessRecyclerViewScrollListener? = null

    /**
     * Suppressed because the same view ids, such as view_all_btn_fav, are looked up with
     * findViewById in more than one method.
     */
    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_view)

        main_prg = findViewById(R.id.main_poster_user_profile_prg)
        ln_prg = findViewById(R.id.ln_user_prg)
        profileImage = findViewById(R.id.user_img)
        usernameText = findViewById(R.id.username_title)
        favCounts = findViewById(R.id.favcounts)
        sugsCounts = findViewById(R.id.sugscounts)
        userTag = findViewById(R.id.user_tag_profile)

        val bundle = intent.extras
        // The !! throws if the activity is started with no extras. A missing "uid" key gives null,
        // which toString() turns into the text "null".
        userId = bundle!!.getString("uid").toString()
        // This is the viewer's stored User and may be null. It decides the id sent with the posts
        // request and is forwarded to ViewAll.
        val thisUser = Init().getSerializable<User>(this, "user", User::class.java)

        // Its callback touches only the header views, so it can run before the adapters exist.
        loadUserData(userId)

        val favRecycler = findViewById<RecyclerView>(R.id.user_fav_recycler)
        favAdpater = AnimeViewAdapter(favArray)
        val postRecycler = findViewById<RecyclerView>(R.id.user_sugg_recycler)
        postsAdpater = AnrClubAdapter(postArray)

        favRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL , false)
        favRecycler.adapter = favAdpater
        val dividerItemDecoration = DividerItemDecoration(favRecycler.context, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.divder_cards)!!)
        favRecycler.addItemDecoration(dividerItemDecoration)

        postRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL , false)
        postRecycler.adapter = postsAdpater
        val dividerItemDecoration2 = DividerItemDecoration(postRecycler.context, LinearLayoutManager.VERTICAL)
        dividerItemDecoration2.setDrawable(getDrawable(R.drawable.divder_cards)!!)
        postRecycler.addItemDecoration(dividerItemDecoration2)

        // This call and loadPosts must follow the adapter assignments, because their callbacks use
        // favAdpater and postsAdpater.
        loadFav(userId, offset.toString())

        if (thisUser != null) {
            loadPosts(offset_post.toString(), userId, thisUser.user_id)
        } else {
            // No stored user: use a placeholder id
            loadPosts(offset_post.toString(), userId, "00000")
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.view_all_btn_fav).setOnClickListener {
            val intent = Intent(this, ViewAll::class.java)
            intent.putExtra("uid", userId)
            intent.putExtra("type", "fav")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.view_all_btn_post).setOnClickListener {
            val intent = Intent(this, ViewAll::class.java)
            intent.putExtra("uid", userId)
            intent.putExtra("type", "post")
            // thisUser goes in as a Serializable extra even when it is null.
            intent.putExtra("user", thisUser)
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The main spinner stays visible until fetchUser answers. A null model hides it and shows a
     * toast. The tag view is shown only for a non-empty tag. A null count shows "0". A private
     * profile opens an info dialog, but the header is still filled.
     */
    fun loadUserData(userId : String) {
        main_prg.visibility = View.VISIBLE
        val restFunctions = RestFunctions()

        restFunctions.fetchUser(userId, fun(s: UserModel?) {
            if (s != null) {
                val picassoWorker = PicassoWorker()
                picassoWorker.ImageLoader(profileImage, s.user.image)
                usernameText.text = s.user.username
                if (s.user.tag.isNotEmpty()) {
                    userTag.visibility = View.VISIBLE
                    userTag.text = s.user.tag
                }
                favCounts.text = s.user.favCount ?: "0"
                sugsCounts.text = s.user.sugCount ?: "0"

                if (s.user.isPrivate) {
                    val d = Alert()
                    d.showInfo(this, getString(R.string.hide_favorites), getString(R.string.explain_private_profile))
                }

                main_prg.visibility = View.GONE

            }else {
                main_prg.visibility = View.GONE
                Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * ln_prg is hidden on both outcomes. Any non-null list, even an empty one, is appended and
     * reveals the "view all" button. Only a null result shows empty_list_1.
     */
    fun loadFav(userId : String, offset : String){
        RestFunctions().getFavById(userId, offset, fun(s: ArrayList<AnimeModel>?) {
            if (s != null) {
                ln_prg.visibility = View.INVISIBLE
                favArray.addAll(s)
                favAdpater.notifyDataSetChanged()
                findViewById<TextView>(R.id.view_all_btn_fav).visibility = View.VISIBLE

            }else{
                ln_prg.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.empty_list_1).visibility = View.VISIBLE
            }
        })
    }

    /**
     * ln_prg is handed to getPostById, and the success branch here leaves it unchanged. Because
     * ln_prg is shared with loadFav, whichever favorites answer arrives first hides it, even while
     * posts may still be loading. Only a null result shows empty_list_2.
     */
    fun loadPosts(offset: String, userId: String, thisUserId : String){
        RestFunctions().getPostById(userId, thisUserId, offset, ln_prg, fun(s: ArrayList<AnrClubModel>?) {
            if (s != null) {
                postArray.addAll(s)
                postsAdpater.notifyDataSetChanged()
                findViewById<TextView>(R.id.view_all_btn_post).visibility = View.VISIBLE
            }else {
                ln_prg.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.empty_list_2).visibility = View.VISIBLE
            }
        })
    }

}
