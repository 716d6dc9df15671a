/*
 * Lets the user pair one anime, read through Init under the key "anime", with a second anime found
 * by search, then share the pair as a post. onCreate binds the views, shows the first anime, and
 * wires a SearchView whose text changes start addSugesstions after a one-second pause. Search
 * results fill oneAnime and a MatrixCursor that the SearchView shows as suggestions. Clicking a
 * suggestion matches its title in oneAnime to set animeTwo. The share button then joins each field
 * of both anime with ";" and sends them through addPostSuggestions. uiScope lives from onCreate
 * until onDestroy cancels it.
 */
package com.pelvotia.AnimeRoulette

import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.os.Bundle
import android.provider.BaseColumns
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PickRecommendation : AppCompatActivity() {
    private var animeList = arrayListOf<AnimeModel>()
    private lateinit var animeOne : AnimeModel
    private lateinit var animeTwo : AnimeModel
    private lateinit var animeOneTitle : TextView
    private lateinit var animeOneImage : ImageView
    private lateinit var animeOneScore : TextView
    private lateinit var animeTwoTitle : TextView
    private lateinit var animeTwoImage : ImageView
    private lateinit var animeTwoScore : TextView
    private lateinit var searchInput : SearchView
    private lateinit var shareBtn : CircularProgressButton
    private lateinit var user: User
    private lateinit var cursorAdapter: SimpleCursorAdapter
    /**
     * Results from every search land here, and suggestion clicks look up their AnimeModel by
     * title. Nothing shown clears it, so results from earlier searches stay matchable.
     */
    private var oneAnime = arrayListOf<AnimeModel>()
    /**
     * Titles from the latest search only; addSugesstions clears it before each search, and a
     * title's index becomes its cursor row _ID.
     */
    private var suggestions = arrayListOf<String>()
    private lateinit var progressBar: ProgressBar
    private lateinit var uiScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_recommendation)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //init the UI components
        animeOneImage = findViewById(R.id.thumbnail_animeLikeUser)
        animeOneTitle = findViewById(R.id.thum_title_animeLikeUser)
        animeOneScore = findViewById(R.id.thum_score_animeLikeUser)
        animeTwoImage = findViewById(R.id.thumbnail_animeLikeUser_2)
        animeTwoTitle = findViewById(R.id.thum_title_animeLikeUser_2)
        animeTwoScore = findViewById(R.id.thum_score_animeLikeUser_2)

        val init = Init()
        // Init's result is cast to a non-null type, so a null result throws here.
        animeOne = init.getSerializable(this,"anime",AnimeModel::class.java) as AnimeModel
        initAnimeOne(animeOne,animeOneImage,animeOneTitle,animeOneScore)

        shareBtn = findViewById(R.id.share_animeLike_btn)

        user = Init().getSerializable(this,"user",User::class.java) as User
        progressBar = findViewById(R.id.PrgAnimeLike_User)
        searchInput = findViewById(R.id.animeLike_search_user)

        //init the suggestion list adapter
        val from = arrayOf ("suggest_text_1")
        val to = intArrayOf (android.R.id.text1)
        // The adapter starts with no cursor; the mapping sends each row's suggest_text_1 value
        // into the row view's text1.
        cursorAdapter = SimpleCursorAdapter (this, android.R.layout.simple_list_item_2, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER)

        // The query listener closes over these two locals, so they persist across keystrokes for
        // the life of the activity.
        var lastInput = ""
        var debounceJob: Job? = null
        // With SupervisorJob, a failed search job does not cancel the scope, so later keystrokes
        // can still launch searches. onDestroy cancels it, with any search still pending.
        uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        searchInput.suggestionsAdapter  = cursorAdapter
        searchInput.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(text: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean {
                progressBar.visibility = View.VISIBLE
                // Each keystroke cancels the pending search, so only a pause of a full second
                // searches. Typing "nar" and then "naru" within that second cancels the "nar" job,
                // and only "naru" is searched, 1000 ms after the last key.
                debounceJob?.cancel()
                if (lastInput != text) {
                    // text!! assumes the SearchView never reports a null query.
                    lastInput = text!!
                    debounceJob = uiScope.launch {
                        delay(1000)
                        // After the delay, this checks that no newer text has replaced this one
                        // before searching.
                        if (lastInput == text) {
                            addSugesstions(text)
                        }
                    }
                }

                return true
            }

        })

        searchInput.setOnSuggestionListener(object: SearchView.OnSuggestionListener{
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            override fun onSuggestionClick(position: Int): Boolean {
                // The adapter item at a position is its cursor, moved to that row.
                val cursor: Cursor = searchInput.suggestionsAdapter.getItem(position) as Cursor
                val selection = cursor.getString(cursor.getColumnIndex("suggest_text_1"))
                searchInput.setQuery(selection, false)

                // The first loaded AnimeModel whose title equals the chosen text is used. If
                // several results share a title, the earliest loaded one wins.
                animeTwo = oneAnime.filter { it -> it.title == selection }[0]
                initAnimeTwo(animeTwo,animeTwoImage,animeTwoTitle,animeTwoScore)
                return true
            }
        })

        //style the search bar
        val searchIcon  = searchInput.findViewById(R.id.search_mag_icon) as ImageView
        searchIcon .setColorFilter(Color.WHITE)

        val searchHint  = searchInput.findViewById(R.id.search_src_text) as TextView
        searchHint.setTextColor(Color.WHITE)

        val searchClear  = searchInput.findViewById(R.id.search_close_btn) as ImageView
        searchClear.setColorFilter(Color.WHITE)

        shareBtn.setOnClickListener {
            // A non-empty second title is what shows that a suggestion was clicked, since only
            // initAnimeTwo writes it. The check keeps the code from reading the lateinit animeTwo
            // before it is set.
            if(animeTwoTitle.text.isNotEmpty()){
                // Every field puts the first anime before the second. Titles "A" and "B" give
                // "A;B", and the IDs, images, genres, episodes, types and scores line up the same
                // way.
                val animeTitle = animeOne.title+";"+animeTwo.title
                val animeID = animeOne.malID+";"+animeTwo.malID
                val anmeImage = animeOne.imageURL+";"+animeTwo.imageURL
                val animeGenre = animeOne.genre+";"+animeTwo.genre
                val animeEpisodes = animeOne.episodes+";"+animeTwo.episodes
                val animeTypes = animeOne.type+";"+animeTwo.type
                val animeScore = animeOne.score+";"+animeTwo.score
                val userID = user.user_id
                val userImage = user.image
                val username = user.username
                val type= "4"
                val userToken = user.token
                addPostSuggestions(
                    animeTitle, animeID, anmeImage, animeGenre,
                    animeEpisodes, animeTypes, animeScore, userID, userImage, username,
                    type, userToken)
            }else{
                // No alert is shown once the activity is finishing.
                if(!this.isFinishing){
                    val alert = Alert()
                    alert.showToasterError(this,this.getString(R.string.empty_values),"")
                }
            }
        }
    }


    /**
     * Builds a fresh two-column cursor, with _ID and suggest_text_1, for each search.
     * RestFunctions.SearchWorker receives the progress bar and calls back with a list or null. On
     * null, the adapter keeps its previous suggestions.
     */
    fun addSugesstions(title : String?){
        val suggestionCursor = MatrixCursor(arrayOf(BaseColumns._ID, "suggest_text_1"))
        suggestions.clear()
        val functions = RestFunctions()
        functions.SearchWorker(title!!,progressBar){
            if(it!=null){

                for (item in it) {
                    suggestions.add(item.title)
                    oneAnime.addAll(it)
                }

                //cursor adapter
                if (title != null) {
                    // Row IDs follow list order. Results "X" and "Y" become rows (0, "X") and (1,
                    // "Y").
                    for ((index, tit) in suggestions.withIndex()){
                        suggestionCursor.addRow(arrayOf(index, tit))
                    }
                }

                // changeCursor swaps in the new rows and closes the cursor it replaces.
                cursorAdapter.changeCursor(suggestionCursor);
                cursorAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Loads the cover through PicassoWorker and fills the title and score views. initAnimeTwo
     * below does the same for the second slot.
     */
    private fun initAnimeOne(anime : AnimeModel, image : ImageView, title : TextView, score : TextView){
        PicassoWorker().ImageLoader(image, anime.imageURL)
        title.text = anime.title
        score.text = anime.score
    }
    private fun initAnimeTwo(anime : AnimeModel, image : ImageView, title : TextView, score : TextView){
        PicassoWorker().ImageLoader(image, anime.imageURL)
        title.text = anime.title
        score.text = anime.score
    }

    private fun addPostSuggestions(
        animeTitle: String, animeID: String, anmeImage: String,
        animeGenre: String, animeEpisodes: String, animeTypes: String,
        animeScore: String, userID: String, userImage: String,
        username: String, type: String, userToken : String) {

        val functions = RestFunctions()
        // The app's current language from Lingver is sent along with the post.
        val lang = Lingver.getInstance().getLanguage()
        functions.addPost(
            animeTitle, animeID, anmeImage, animeGenre,
            animeEpisodes, animeTypes, animeScore, userID, userImage,
            username, type, userToken,"none",lang
        ) {
            // Only a result of exactly true counts as success. Anything else, including null,
            // shows the generic error toast.
            if (it == true) {
                if (!this.isFinishing) {
                    val alert = Alert()
                    alert.showToasterSucess(
                        this,
                        this.getString(R.string.done),
                        this.getString(R.string.shared_to_social)
                    )
                }
            } else if (!this.isFinishing) {
                Toast.makeText(
                    this,
                    this.getString(R.string.unknownError),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Cancelling uiScope stops a debounced search that has not fired yet, so it cannot touch views
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        uiScope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate acts as Back.
        if(item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
