/*
 * Renders a feed of user posts in one of four card layouts, chosen by each post's numeric type.
 * Types 1 and 3 share the anr_card layout and MyViewHolder but are bound differently, as a
 * recommendation and as an episode watched. Type 2 fills a nested three-column grid with six
 * characters, and type 4 shows two anime suggestions; both take their values from ";"-joined
 * fields on the post. Every bind reads the stored user from Perf and wires delete or report,
 * likes, comments and profile taps to RestFunctions calls or Intents. Confirming a report also
 * adds the author's uid to a comma-separated "blackList" preference.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.PostComments
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.UserActivity

/**
 * Items are read by adapter position, and handleLikeClicks changes each post's isLiked in place,
 * so the list's items carry like state between taps.
 */
class AnrClubAdapter(private val animeList: List<AnrClubModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These constants equal the raw AnrClubModel.type values they stand for, so a view type can be
     * compared directly with a post's type.
     */
    private val TYPE_ONE = 1
    private val TYPE_TWO = 2
    private val TYPE_THREE = 3
    private val TYPE_FOUR = 4

    /**
     * Maps a post's type to a view type. Any value other than 1 to 4 (for example 0 or 7) falls
     * back to TYPE_ONE, so that post gets the recommendation card and binding.
     */
    override fun getItemViewType(position: Int): Int {

        return when(animeList[position].type){

            1 -> TYPE_ONE
            2 -> TYPE_TWO
            3 -> TYPE_THREE
            4 -> TYPE_FOUR
            else -> TYPE_ONE
        }


    }

    /**
     * Holder for type 2 posts. image_2 is a RecyclerView that hosts the character grid, not a
     * single image; the other fields are the post header, counters and action icons.
     */
    inner class MyViewHolderWithImage(view: View) : RecyclerView.ViewHolder(view) {
        var image_2 = view.findViewById<RecyclerView>(R.id.anr_post_Image_2)
        var username_2 = view.findViewById<TextView>(R.id.anrclub_username_2)
        var container_2 = view.findViewById<ConstraintLayout>(R.id.container_anrclub_2)
        var userImage_2 = view.findViewById<ImageView>(R.id.profile_img_club_2)
        var date_2 = view.findViewById<TextView>(R.id.post_date_2)
        var likesCount_2 = view.findViewById<TextView>(R.id.likesCount_2)
        var commentsCount_2 = view.findViewById<TextView>(R.id.commentsCount_2)
        var likeBtn_2 = view.findViewById<ImageView>(R.id.likeThum_2)
        var commentBtn_2 = view.findViewById<ImageView>(R.id.commentsIcon_2)
        var postTag_2 = view.findViewById<TextView>(R.id.post_tag_2)
        var deleteBtn_2 = view.findViewById<ImageView>(R.id.delete_post_btn_2)
        var userTag_2 = view.findViewById<TextView>(R.id.user_tag_2)
        var reportBtn_2 = view.findViewById<ImageView>(R.id.report_post_btn_2)
    }

    /**
     * Holder for type 4 posts: two anime thumbnails, each with a title and a score, plus the same
     * header, counter and action views the other cards have.
     */
    inner class MyViewHolderWithSugs(view: View) : RecyclerView.ViewHolder(view) {
        var animeOneImage : ImageView = view.findViewById(R.id.thumbnail_animeLikeUser_3)
        var animeOneTitle : TextView = view.findViewById(R.id.thum_title_animeLikeUser_3)
        var animeOneScore : TextView = view.findViewById(R.id.thum_score_animeLikeUser_3)
        var animeTwoImage : ImageView = view.findViewById(R.id.thumbnail_animeLikeUser_4)
        var animeTwoTitle : TextView = view.findViewById(R.id.thum_title_animeLikeUser_4)
        var animeTwoScore : TextView = view.findViewById(R.id.thum_score_animeLikeUser_4)
        var username_4 = view.findViewById<TextView>(R.id.anrclub_username_3)
        var userImage_4 = view.findViewById<ImageView>(R.id.profile_img_club_3)
        var date_4 = view.findViewById<TextView>(R.id.post_date_3)
        var likesCount_4 = view.findViewById<TextView>(R.id.likesCount_3)
        var commentsCount_4 = view.findViewById<TextView>(R.id.commentsCount_3)
        var likeBtn_4 = view.findViewById<ImageView>(R.id.likeThum_3)
        var commentBtn_4 = view.findViewById<ImageView>(R.id.commentsIcon_3)
        var postTag_4 = view.findViewById<TextView>(R.id.post_tag_3)
        var deleteBtn_4 = view.findViewById<ImageView>(R.id.delete_post_btn_3)
        var userTag_4 = view.findViewById<TextView>(R.id.user_tag_3)
        var reportBtn_4 = view.findViewById<ImageView>(R.id.report_post_btn_3)
    }

    /**
     * Holder shared by type 1 and type 3 posts, and by any unknown type through the
     * getItemViewType fallback.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image = view.findViewById<ImageView>(R.id.thumbnail_anrclub)
        var username = view.findViewById<TextView>(R.id.anrclub_username)
        var synposis = view.findViewById<TextView>(R.id.thum_synposis_anrclub)
        var container = view.findViewById<ConstraintLayout>(R.id.container_anrclub)
        var userImage = view.findViewById<ImageView>(R.id.profile_img_club)
        var date = view.findViewById<TextView>(R.id.post_date)
        var likesCount = view.findViewById<TextView>(R.id.likesCount)
        var commentsCount = view.findViewById<TextView>(R.id.commentsCount)
        var likeBtn = view.findViewById<ImageView>(R.id.likeThum)
        var commentBtn = view.findViewById<ImageView>(R.id.commentsIcon)
        var postTag = view.findViewById<TextView>(R.id.post_tag)
        var deleteBtn = view.findViewById<ImageView>(R.id.delete_post_btn)
        var userTag = view.findViewById<TextView>(R.id.user_tag)
        var reportBtn = view.findViewById<ImageView>(R.id.report_post_btn_1)
    }

    /**
     * Inflates the layout that matches the view type without attaching it to parent, which
     * RecyclerView requires. Types 1, 3 and anything else use anr_card, type 2 uses
     * anr_card_with_image and type 4 uses anr_like_card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView : View

        when {
            viewType == TYPE_ONE -> {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.anr_card, parent, false)
                return MyViewHolder(itemView)
            }
            viewType == TYPE_TWO -> {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.anr_card_with_image, parent, false)
                return MyViewHolderWithImage(itemView)
            }
            viewType == TYPE_THREE -> {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.anr_card, parent, false)
                return MyViewHolder(itemView)
            }
            viewType == TYPE_FOUR -> {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.anr_like_card, parent, false)
                return MyViewHolderWithSugs(itemView)
            }
            else -> {
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.anr_card, parent, false)
                return MyViewHolder(itemView)
            }
        }

    }

    /**
     * Binds by the holder's view type. Each cast matches the holder class that onCreateViewHolder
     * returns for that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Holders are never returned to the pool, so a view whose userTag was made visible, or
        // whose listeners were set for one post, is not handed to another post. The bind methods
        // depend on this, because they never reset userTag to hidden.
        holder.setIsRecyclable(false)

        when (holder.itemViewType) {

            TYPE_ONE -> initLayoutAnimeRec(holder as MyViewHolder, position)

            TYPE_TWO -> initLayoutAnimeCrew(holder as MyViewHolderWithImage, position)

            TYPE_THREE -> initLayoutEpisodeWatched(holder as MyViewHolder, position)

            TYPE_FOUR -> initLayoutWithSugess(holder as MyViewHolderWithSugs, position)

        }

    }

    /**
     * Binds a type 4 card. mal_id, anime_name, image, animeType, episode, score and genre each
     * hold ";"-joined values. Index 0 feeds the first suggestion and index 1 the second: mal_id
     * "21;20" gives "21" and "20". Each of these fields must have at least two parts, or
     * split()[1] throws an IndexOutOfBoundsException.
     */
    private fun initLayoutWithSugess(holder: MyViewHolderWithSugs, position: Int) {

        val post = animeList[position]
        val context = holder.itemView.context
        val prefUser = Perf(context)
        // This is null when no user object is stored. Then neither delete nor report is wired, and
        // the like button only prompts for login.
        val user: User? = prefUser.getPrefObj("user")

        //Anime Sug. One
        val anime_mal_id_one = post.mal_id.split(";")[0]
        val anime_name_one = post.anime_name.split(";")[0]
        val anime_image_one = post.image.split(";")[0]
        val anime_type_one = post.animeType.split(";")[0]
        val anime_episodes_one = post.episode.split(";")[0]
        val anime_score_one = post.score.split(";")[0]
        val anime_genre_one = post.genre.split(";")[0]

        // Only the fields the post carries are filled; the rest are empty strings, and
        // match is 0.
        val animeOne = AnimeModel(
            malID = anime_mal_id_one,
            title = anime_name_one,
            status = "",
            imageURL = anime_image_one,
            type = anime_type_one,
            episodes= anime_episodes_one,
            studio= "",
            score= anime_score_one,
            genre= anime_genre_one,
            synopsis= "",
            rank= "",
            rating= "",
            source= "",
            scored_by= "",
            popularity= "",
            match= 0
        )

        //Anime Sug. Two
        val anime_mal_id_Two = post.mal_id.split(";")[1]
        val anime_name_Two = post.anime_name.split(";")[1]
        val anime_image_Two = post.image.split(";")[1]
        val anime_type_Two = post.animeType.split(";")[1]
        val anime_episodes_Two = post.episode.split(";")[1]
        val anime_score_Two = post.score.split(";")[1]
        val anime_genre_Two = post.genre.split(";")[1]

        // Same shape as animeOne but built from the second ";" part of each field.
        val animeTwo = AnimeModel(
            malID = anime_mal_id_Two,
            title = anime_name_Two,
            status = "",
            imageURL = anime_image_Two,
            type = anime_type_Two,
            episodes= anime_episodes_Two,
            studio= "",
            score= anime_score_Two,
            genre= anime_genre_Two,
            synopsis= "",
            rank= "",
            rating= "",
            source= "",
            scored_by= "",
            popularity= "",
            match= 0
        )

        //initiation

        PicassoWorker().ImageLoader(holder.animeOneImage, animeOne.imageURL)
        PicassoWorker().ImageLoader(holder.animeTwoImage, animeTwo.imageURL)

        holder.animeOneTitle.text = animeOne.title
        holder.animeTwoTitle.text = animeTwo.title

        holder.animeOneScore.text = animeOne.score
        holder.animeTwoScore.text = animeTwo.score

        // The tag view is only made visible when there is text. Otherwise it keeps the visibility
        // set in the layout.
        if (post.tag != null && post.tag.isNotEmpty()) {
            holder.userTag_4.visibility = View.VISIBLE
            holder.userTag_4.text = post.tag
        }

        PicassoWorker().ImageLoaderNoShimmer(holder.userImage_4, post.ui)
        holder.username_4.text = post.username
        holder.date_4.text = post.date
        holder.likesCount_4.text = post.likes
        holder.commentsCount_4.text = post.comments

        // The else-if is the exact negation of the first test, so for a logged-in user exactly one
        // of delete or report is shown. For own posts the report button is also hidden here.
        if (user != null) {
            if (user.user_id == post.uid) {
                holder.reportBtn_4.visibility = View.GONE
                holder.deleteBtn_4.visibility = View.VISIBLE

                holder.deleteBtn_4.setOnClickListener {
                    // Passes the post's mal_id string and its type as text (type 4 becomes "4") to
                    // removePost.
                    removePost(post.mal_id, user.user_id, user.token, post.type.toString(),context)
                }

            } else if (user.user_id != post.uid) {
                holder.reportBtn_4.visibility = View.VISIBLE
                holder.deleteBtn_4.visibility = View.GONE

                holder.reportBtn_4.setOnClickListener {
                    reportPost(post.mal_id, post.uid, user.user_id, context)

                }

            }
        }


        //Like
        if (user != null) {

            // The icon is set from the current isLiked before the click handler is attached, so
            // the first draw matches the stored state.
            initLikeBtn(holder.likeBtn_4, post.isLiked)
            handleLikeClicks(holder.likeBtn_4, post, user, holder.likesCount_4, context)

        } else {
            holder.likeBtn_4.setOnClickListener {
                // The context must be an Activity, or this cast throws. The isFinishing check
                // stops the login prompt from opening over an activity that is closing.
                if (!(context as Activity).isFinishing) {
                    Alert().showInfo(context,
                        context.getString(R.string.title_activity_login),
                        context.getString(R.string.pleaseLogin))
                }
            }
        }

        // One Intent serves both thumbnails. Each click replaces the "anime" extra before
        // starting, so the activity gets the suggestion that was tapped.
        val startDetails = Intent(context, AnimeInfo::class.java)
        startDetails.putExtra("user", user)

        // The label is set on every bind, whatever the layout shows by default.
        holder.postTag_4.text = context.getString(R.string.anime_like)

        //Rec. Anime One
        holder.animeOneImage.setOnClickListener {
            startDetails.putExtra("anime", animeOne)
            context.startActivity(startDetails)
        }

        //Rec. Anime Two
        holder.animeTwoImage.setOnClickListener {
            startDetails.putExtra("anime", animeTwo)
            context.startActivity(startDetails)
        }

        // Carries the author's uid together with the viewing user, which may be null, for both the
        // name tap and the avatar tap.
        val userDetails = Intent(context, UserActivity::class.java).apply {
            putExtra("uid", post.uid)
            putExtra("user", user)
        }

        holder.username_4.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.userImage_4.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.commentBtn_4.setOnClickListener {
            // The comments Intent is built at click time and passes the whole post under "pid",
            // together with the viewer.
            val startComments = Intent(context, PostComments::class.java).apply {
                putExtra("user", user)
                putExtra("pid", post)
            }
            context.startActivity(startComments)

        }

    }

    /**
     * Binds a type 3 card. The anime comes from the post's single, unsplit values, and tapping the
     * synopsis or the image opens AnimeInfo with it.
     */
    private fun initLayoutEpisodeWatched(holder: MyViewHolder, position: Int) {

        val post = animeList[position]
        val context = holder.itemView.context
        val prefUser = Perf(context)

        val user: User? = prefUser.getPrefObj("user")

        // Built from the post's own single values, with no ";" splitting; the remaining fields are
        // empty strings and match is 0.
        val anime = AnimeModel(malID = post.mal_id,
            title = post.anime_name,
            status = "",
            imageURL = post.image,
            type = post.animeType,
            episodes= post.episode,
            studio= "",
            score= post.score,
            genre= post.genre,
            synopsis= "",
            rank= "",
            rating= "",
            source= "",
            scored_by= "",
            popularity= "",
            match= 0)

        PicassoWorker().ImageLoader(holder.image, post.image)
        PicassoWorker().ImageLoaderNoShimmer(holder.userImage, post.ui)
        holder.username.text = post.username
        holder.date.text = post.date
        holder.likesCount.text = post.likes
        holder.commentsCount.text = post.comments

        // For own posts only the delete button is made visible here. The report button keeps its
        // layout visibility.
        if (user != null) {
            if (user.user_id == post.uid) {
                holder.deleteBtn.visibility = View.VISIBLE

                holder.deleteBtn.setOnClickListener {
                    removePost(post.mal_id, user.user_id, user.token, post.type.toString(), context)
                }

            } else if (user.user_id != post.uid) {
                holder.reportBtn.visibility = View.VISIBLE
                holder.deleteBtn.visibility = View.GONE

                holder.reportBtn.setOnClickListener {
                    reportPost(post.mal_id, post.uid, user.user_id, context)

                }

            }
        }


        // When no user is stored, the like button only shows the login prompt, the same as on the
        // other cards.
        if (user != null) {

            initLikeBtn(holder.likeBtn, post.isLiked)
            handleLikeClicks(holder.likeBtn, post, user, holder.likesCount,context)

        } else {

            holder.likeBtn.setOnClickListener {
                if (!(context as Activity).isFinishing) {
                    Alert().showInfo(context,
                        context.getString(R.string.title_activity_login), context.getString(R.string.pleaseLogin))
                }
            }

        }

        val startDetails = Intent(context, AnimeInfo::class.java).apply {
            putExtra("anime", anime)
            putExtra("user", user)
        }

        if (post.tag != null && post.tag.isNotEmpty()) {
            holder.userTag.visibility = View.VISIBLE
            holder.userTag.text = post.tag
        }

        // The episode label is set on every bind, whatever the layout shows by default.
        holder.postTag.text = context.getString(R.string.episode)
        // user_watched is formatted with post.action first and post.anime_name second, so the
        // string's placeholders must take two arguments in that order.
        holder.synposis.text = String.format(context.getString(R.string.user_watched), post.action, post.anime_name)

        holder.synposis.setOnClickListener {
            context.startActivity(startDetails)
        }

        holder.image.setOnClickListener {
            context.startActivity(startDetails)
        }

        val userDetails = Intent(context, UserActivity::class.java).apply {
            putExtra("uid", post.uid)
            putExtra("user", user)
        }

        holder.username.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.userImage.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.commentBtn.setOnClickListener {
            val startComments = Intent(context, PostComments::class.java).apply {
                putExtra("user", user)
                putExtra("pid", post)
            }
            context.startActivity(startComments)

        }

    }

    /**
     * Binds a type 2 card. Each bind gets a fresh GridLayoutManager with three columns, a
     * GridItemDecoration and a CharsViewAdapter. mal_id, anime_name, score and image must each
     * hold at least six ";"-separated parts.
     */
    private fun initLayoutAnimeCrew(holder: MyViewHolderWithImage, position: Int) {

        val post = animeList[position]
        val context = holder.itemView.context
        val prefUser = Perf(context)

        val user: User? = prefUser.getPrefObj("user")

        val layoutManager = GridLayoutManager(context, 3)
        // charsAdapter is handed this same list. Adding to it below and then calling
        // notifyDataSetChanged is what puts the characters on screen.
        val charListModel = mutableListOf<Chars>()

        val charsAdapter = CharsViewAdapter(charListModel)

        holder.image_2.layoutManager = layoutManager
        holder.image_2.addItemDecoration(GridItemDecoration(0, 3))
        holder.image_2.adapter = charsAdapter

        // Indexes 0 to 5 give six characters: mal_id "1;2;3;4;5;6" gives "1" on the first pass.
        // The score part goes into rank, anime is left empty and url is "none". The adapter is
        // notified after every add, so it refreshes six times.
        for (i in 0 until 6 ) {

            val char_id = post.mal_id.split(";")[i]
            val char_name = post.anime_name.split(";")[i]
            val char_score = post.score.split(";")[i]
            val char_image = post.image.split(";")[i]

            charListModel.add(
                Chars(
                    mal_id = char_id,
                    title = char_name,
                    rank = char_score,
                    anime = "",
                    image_url = char_image,
                    url = "none"
                )
            )

            charsAdapter.notifyDataSetChanged()
        }


        PicassoWorker().ImageLoaderNoShimmer(holder.userImage_2, post.ui)
        holder.username_2.text = post.username
        holder.date_2.text = post.date
        holder.likesCount_2.text = post.likes
        holder.commentsCount_2.text = post.comments

        if (post.tag != null && post.tag.isNotEmpty()) {
            holder.userTag_2.visibility = View.VISIBLE
            holder.userTag_2.text = post.tag
        }

        // Own posts get delete and other posts get report. When the user is null, neither button
        // is wired.
        if (user != null) {
            if (user.user_id == post.uid) {
                holder.deleteBtn_2.visibility = View.VISIBLE

                holder.deleteBtn_2.setOnClickListener {
                    removePost(post.mal_id, user.user_id, user.token, post.type.toString(), context)
                }

            } else if (user.user_id != post.uid) {
                holder.reportBtn_2.visibility = View.VISIBLE
                holder.deleteBtn_2.visibility = View.GONE

                holder.reportBtn_2.setOnClickListener {
                    reportPost(post.mal_id, post.uid, user.user_id, context)
                }
            }
        }


        // Like state and counting use the same helpers as the other cards.
        if (user != null) {

            initLikeBtn(holder.likeBtn_2, post.isLiked)
            handleLikeClicks(holder.likeBtn_2, post, user, holder.likesCount_2,context)

        } else {

            holder.likeBtn_2.setOnClickListener {
                if (!(context as Activity).isFinishing) {
                    Alert().showInfo(context,
                        context.getString(R.string.title_activity_login), context.getString(R.string.pleaseLogin))
                }
            }

        }

        // The crew label is set on every bind, whatever the layout shows by default.
        holder.postTag_2.text = context.getString(R.string.crew)

        val userDetails = Intent(context, UserActivity::class.java).apply {
            putExtra("uid", post.uid)
            putExtra("user", user)
        }

        holder.username_2.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.userImage_2.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.commentBtn_2.setOnClickListener {
            val startComments = Intent(context, PostComments::class.java).apply {
                putExtra("user", user)
                putExtra("pid", post)
            }
            context.startActivity(startComments)

        }

    }

    /**
     * Binds a type 1 card, which also serves unknown types. It builds the anime from unsplit post
     * fields, shows the recommended label and wires the same header, like, delete or report, and
     * comment actions as type 3.
     */
    private fun initLayoutAnimeRec(holder: MyViewHolder, position: Int) {

        val post = animeList[position]
        val context = holder.itemView.context
        val prefUser = Perf(context)

        val user: User? = prefUser.getPrefObj("user")

        val anime = AnimeModel(malID = post.mal_id,
            title = post.anime_name,
            status = "",
            imageURL = post.image,
            type = post.animeType,
            episodes= post.episode,
            studio= "",
            score= post.score,
            genre= post.genre,
            synopsis= "",
            rank= "",
            rating= "",
            source= "",
            scored_by= "",
            popularity= "",
            match= 0)

        PicassoWorker().ImageLoader(holder.image, post.image)
        PicassoWorker().ImageLoaderNoShimmer(holder.userImage, post.ui)
        holder.username.text = post.username
        holder.date.text = post.date
        holder.likesCount.text = post.likes
        holder.commentsCount.text = post.comments

        // The tag view is only made visible when there is text. Otherwise it keeps the visibility
        // set in the layout.
        if (post.tag != null && post.tag.isNotEmpty()) {
            holder.userTag.visibility = View.VISIBLE
            holder.userTag.text = post.tag
        }

        // Own posts get delete and other posts get report. When the user is null, neither button
        // is wired.
        if (user != null) {
            if (user.user_id == post.uid) {
                holder.deleteBtn.visibility = View.VISIBLE

                holder.deleteBtn.setOnClickListener {
                    removePost(post.mal_id, user.user_id, user.token, post.type.toString(), context)
                }

            } else if (user.user_id != post.uid) {
                holder.reportBtn.visibility = View.VISIBLE
                holder.deleteBtn.visibility = View.GONE

                holder.reportBtn.setOnClickListener {
                    reportPost(post.mal_id, post.uid, user.user_id, context)
                }
            }
        }


        // Like state and counting use the same helpers as the other cards.
        if (user != null) {
            initLikeBtn(holder.likeBtn, post.isLiked)
            handleLikeClicks(holder.likeBtn, post, user, holder.likesCount,context)
        } else {

            holder.likeBtn.setOnClickListener {
                if (!(context as Activity).isFinishing) {
                    Alert().showInfo(context,
                        context.getString(R.string.title_activity_login), context.getString(R.string.pleaseLogin))
                }
            }

        }

        // Both the synopsis tap and the image tap start this Intent, which carries the anime built
        // above and the viewer.
        val startDetails = Intent(context, AnimeInfo::class.java).apply {
            putExtra("anime", anime)
            putExtra("user", user)
        }


        holder.postTag.text = context.getString(R.string.recommended)
        // userrecommended takes only the anime name, unlike user_watched, which takes two
        // arguments.
        holder.synposis.text = String.format(context.getString(R.string.userrecommended), post.anime_name)

        holder.synposis.setOnClickListener {
            context.startActivity(startDetails)
        }

        holder.image.setOnClickListener {
            context.startActivity(startDetails)
        }

        val userDetails = Intent(context, UserActivity::class.java).apply {
            putExtra("uid", post.uid)
            putExtra("user", user)
        }

        holder.username.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.userImage.setOnClickListener {
            context.startActivity(userDetails)
        }

        holder.commentBtn.setOnClickListener {
            val startComments = Intent(context, PostComments::class.java).apply {
                putExtra("user", user)
                putExtra("pid", post)
            }
            context.startActivity(startComments)

        }

    }

    /**
     * Chooses the filled or outlined thumb icon from the like state. Both the bind methods and the
     * request callbacks use the same two drawables.
     */
    private fun initLikeBtn(btn: ImageView, isLiked: Boolean) {
        if (isLiked) {
            btn.setImageResource(R.drawable.ic_baseline_thumb_up_alt_24)
        } else {
            btn.setImageResource(R.drawable.ic_baseline_thumb_up_off_alt_24)
        }
    }

    /**
     * isLiked is read when the button is tapped, not when the card is bound. After a successful
     * remove, the next tap therefore sends an add, and after an add it sends a remove.
     */
    private fun handleLikeClicks(likeBtn: ImageView, post: AnrClubModel, user: User, likesCount: TextView, context: Context) {
        likeBtn.setOnClickListener {
            // isLiked is flipped, like the icon and counter, only when the callback reports true,
            // so it follows the server result.
            if (post.isLiked) {
                removeLike(post.pid, user.user_id, user.token, likeBtn, likesCount) {
                    post.isLiked = false
                }
            } else {
                addLike(post.pid, user.user_id, user.token, user.username, post.uid, context.getString(R.string.notification_text_like),"",likeBtn, likesCount) {
                    post.isLiked = true
                }
            }
        }
    }

    /**
     * handleLikeClicks passes the notification text and then "" as the title, and addPostLike
     * receives the title before the text. On a true callback the icon fills and the shown count
     * goes up by one ("12" becomes "13"). A null or false callback changes nothing. The counter's
     * text must parse as an Int.
     */
    private fun addLike(postID: String, userID: String, usertoken: String, userName: String, targetUserID: String, notificationText: String, notificationTitle: String, image: ImageView, text: TextView, onDone: () -> Unit) {
        RestFunctions().addPostLike(postID, userID, usertoken, userName, targetUserID, notificationTitle, notificationText) {
            if (it != null && it) {
                image.setImageResource(R.drawable.ic_baseline_thumb_up_alt_24)
                val likes = text.text.toString().toInt() + 1
                text.text = likes.toString()
                onDone()
            }
        }
    }

    /**
     * On a true callback the icon is outlined and the shown count goes down by one ("13" becomes
     * "12"), and then onDone clears isLiked. A null or false callback leaves the icon, count and
     * state as they were.
     */
    private fun removeLike(postID: String, userID: String, usertoken: String, image: ImageView, text: TextView, onDone: () -> Unit) {
        RestFunctions().removePostLike(postID, userID, usertoken) {
            if (it != null && it) {
                image.setImageResource(R.drawable.ic_baseline_thumb_up_off_alt_24)
                val likes = text.text.toString().toInt() - 1
                text.text = likes.toString()
                onDone()
            }
        }
    }

    private fun openAnimeActivity(context: Context, anime: AnimeModel, user: User) {
        val startDetails = Intent(context, AnimeInfo::class.java).apply {
            putExtra("anime", anime)
            putExtra("user", user)
        }
        context.startActivity(startDetails)
    }

    private fun openUserActivity(context: Context, uid: String) {
        val userDetails = Intent(context, UserActivity::class.java).apply {
            putExtra("uid", uid)
        }
        context.startActivity(userDetails)
    }

    /**
     * The count always equals the list's size, because the adapter never adds or removes items
     * itself.
     */
    override fun getItemCount(): Int {
        return animeList.size
    }

    /**
     * The "done" toast appears only when the callback gives false; null or true shows nothing. The
     * adapter does not remove the post from animeList, so the card stays on screen. The context
     * must be an Activity for the cast.
     */
    private fun removePost(postID: String, uid:String, utoken:String, type: String, context: Context) {

        RestFunctions().removePost(postID, uid, utoken, type) {
            if (it != null && !it){

                if (!(context as Activity).isFinishing) {
                    Alert().showToasterSucess(context, context.getString(R.string.done), "" )
                }

            }
        }

    }


    /**
     * Asks for confirmation in a dialog that cannot be cancelled, so back or an outside tap does
     * nothing and the user must choose yes or no.
     */
    private fun reportPost(postID: String, user_post_id: String, reported_by:String, context: Context) {

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.report_title)
        builder.setMessage(R.string.report_warning)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        //performing positive action
        builder.setPositiveButton(context.getString(R.string.yes)){ _, _ ->
            // Yes also blocks the author. The blacklist is a comma-separated list of uids: "" becomes
            // "u7", then "u7" becomes "u7,u9". Reporting the same uid twice appends it twice.
            val prefUser = Perf(context)
            // The blacklist is updated before the report request is sent, so the author is blocked
            // locally whatever the server answers.
            val blackList = prefUser.getPrefString("blackList")
            if (blackList.isNotEmpty()) {
                prefUser.setPrefString("blackList", "$blackList,$user_post_id")
            } else {
                prefUser.setPrefString("blackList", user_post_id)
            }

            // The thanks toast is shown for any non-null callback value, true or false. A null
            // value shows nothing.
            RestFunctions().reportPost(postID, user_post_id, reported_by) {
                if (it != null) {

                    if (!(context as Activity).isFinishing) {
                        Alert().showToasterSucess(context, context.getString(R.string.done), context.getString(R.string.feedback))
                    }

                }
            }



        }

        // No only closes the dialog; nothing is sent or blocked.
        builder.setNegativeButton(context.getString(R.string.no)){ _, _ ->

        }
        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        // Set other dialog properties
        alertDialog.setCancelable(false)
        // The dialog is shown on the given context, which must still be able to host a window when
        // the report button is tapped.
        alertDialog.show()

    }

}
