/*
 * Wraps the ApiService endpoints in methods that each fill a string map of form parameters, build
 * a fresh Retrofit service and enqueue the call asynchronously. Results never come back as return
 * values. Each method hands them to an onResult lambda, either through an inline Callback or
 * through a named RestFunctions* callback class, and several methods share the same callback
 * class. Methods given a ProgressBar hide it through hidePrgss on a 200 reply or a failure.
 * Methods given a CircularProgressButton start its animation before enqueueing and pass the button
 * to their callback. The class holds no fields, so its methods share no state and may be called in
 * any order.
 */
package com.pelvotia.AnimeRoulette.Services

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.AppnewsArray
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Links
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubArray
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Classes.Models.AppNewsModel
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Classes.Models.CharsArray
import com.pelvotia.AnimeRoulette.Classes.Models.EpisodesModel
import com.pelvotia.AnimeRoulette.Classes.Models.EpisodesModelArray
import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.Classes.Models.NotificationsArray
import com.pelvotia.AnimeRoulette.Classes.Models.RandomTrailerModel
import com.pelvotia.AnimeRoulette.Classes.Models.TV
import com.pelvotia.AnimeRoulette.Classes.Models.UserNotifications
import com.pelvotia.AnimeRoulette.Classes.Models.VideoItem
import com.pelvotia.AnimeRoulette.Classes.Models.Videos
import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchModel
import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import com.pelvotia.AnimeRoulette.Classes.Models.commentModel
import com.pelvotia.AnimeRoulette.Classes.Models.onlineUsers
import com.pelvotia.AnimeRoulette.Classes.Models.promo
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.User.Model.CheckFav
import com.pelvotia.AnimeRoulette.User.Model.FavoritesModel
import com.pelvotia.AnimeRoulette.User.Model.UserModel
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Has no fields. Every request builds its own OkHttp client and Retrofit instance through
 * createService or createChatService, so instances are interchangeable and nothing carries over
 * between calls.
 */
class RestFunctions {

    /**
     * Builds a new OkHttpClient carrying RestFunctionsClientInterceptor, then a Retrofit instance
     * rooted at Init().server that converts JSON with Gson, and returns the ApiService proxy.
     * Nothing is cached, so each request method gets its own client, with its own OkHttp
     * connection pool, every time it runs.
     */
    fun createService(): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor(RestFunctionsClientInterceptor("AnimeRoll/7.1"))
            .build()
        return Retrofit.Builder()
            .baseUrl(Init().server)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Built the same way as createService, but with RestFunctionsChatClientInterceptor and
     * Init().chatServer as the base URL. Only getOnlineChat uses it. It returns the same
     * ApiService interface, so which server a call reaches depends only on which factory the
     * caller picks.
     */
    fun createChatService(): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor(RestFunctionsChatClientInterceptor("AnimeRoll/7.1"))
            .build()
        return Retrofit.Builder()
            .baseUrl(Init().chatServer)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(ApiService::class.java)
    }

    /**
     * ServerStatus takes no parameters. RestFunctionsServerStatus decides which Int, or null,
     * reaches OnResults.
     */
    fun checkServerStatus(OnResults: (Int?) -> Unit) {
        createService().ServerStatus()
            .enqueue(RestFunctionsServerStatus(OnResults))
    }

    /**
     * googleFonts takes no parameters. The String, or null, comes from RestFunctionsGoogle.
     */
    fun google(OnResults: (String?) -> Unit) {
        createService().googleFonts()
            .enqueue(RestFunctionsGoogle(OnResults))
    }

    /**
     * Each filter argument is sent unchanged under its own key; episode goes out as episodes. The
     * button is handed to RestFunctionsRouletteWorker along with onResult, so whatever happens to
     * the button after the reply is handled there and not in this method.
     */
    fun rouletteWorker(
        genre: String,
        type: String,
        mal: String,
        episode: String,
        stream: String,
        studio : String,
        btn: CircularProgressButton,
        onResult: (AnimeModel?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["genre"] = genre
        params["type"] = type
        params["mal"] = mal
        params["episodes"] = episode
        params["stream"] = stream
        params["studio"] = studio


        // Starts the animation before enqueue, so the button is already busy while the request is
        // in flight.
        btn.startAnimation()
        createService().RouletteService(params)
            .enqueue(RestFunctionsRouletteWorker(onResult, btn))
    }

    /**
     * Asks for news in one language. onResult gets the list only on a 200 reply with a non-empty
     * newslist, and gets null on a failure. A 200 with an empty or null list produces no callback.
     */
    fun AppNewsWorker(
        lang: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AppNewsModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["lang"] = lang

        createService().AppNewsService(params)
            .enqueue(object : Callback<AppnewsArray> {
                override fun onResponse(
                    call: Call<AppnewsArray>,
                    response: Response<AppnewsArray>,
                ) {
                    // Retrofit calls onResponse for every HTTP status, 4xx and 5xx included, and
                    // calls onFailure only for network or conversion errors. Here only 200 is
                    // handled, so for any other code neither hidePrgss nor onResult runs and the
                    // bar stays visible.
                    if (response.code() == 200) {
                        // Retrofit on Android delivers callbacks on the main thread, which is why
                        // the view can be changed directly here. The bar is hidden before the body
                        // is read.
                        hidePrgss(progressBar)
                        val result = response.body()!!.newslist
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        }
                    }
                }

                // Covers I/O and parsing errors. The bar is hidden and null tells the caller that
                // no list arrived.
                override fun onFailure(call: Call<AppnewsArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Pages the TV listing by offset, with optional filters read by position from list. Unlike
     * TvScratchWorker, a 200 with an empty but non-null animeList still reaches onResult, so
     * callers must handle an empty list as well as null.
     */
    fun TvWorker(
        offest: String,
        progressBar: ProgressBar,
        list: ArrayList<String>,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest

        // Add parameters based on list size
        if (list.isNotEmpty()) {
            // Filters fill in the fixed order genres, type, rating, status. For example, a list of
            // two entries ["action", "tv"] sends genres=action and type=tv, with no rating or
            // status. A list of five or more matches no branch and sends no filters at all, only
            // version and offset.
            when (list.size) {
                1 -> {
                    params["genres"] = list[0]
                }
                2 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                }
                3 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                    params["rating"] = list[2]
                }
                4 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                    params["rating"] = list[2]
                    params["status"] = list[3]
                }
            }
        }

        createService().TVService(params)
            .enqueue(object : Callback<TV> {
                override fun onResponse(
                    call: Call<TV>,
                    response: Response<TV>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.animeList
                        // Checks only for null, so an empty page is passed on. This is the one
                        // point where TvWorker's reply handling differs from TvScratchWorker's.
                        if (result != null) {
                            // The cast succeeds only when the deserialized list is an ArrayList at
                            // runtime. Null never reaches this line because of the check above.
                            onResult.invoke(result as ArrayList<AnimeModel>?)
                        }
                    }
                }

                override fun onFailure(call: Call<TV>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Builds exactly the same parameters as TvWorker, including the positional filter mapping, but
     * calls TVScratch. It also drops empty pages: onResult runs only for a non-empty list on 200,
     * or with null on failure.
     */
    fun TvScratchWorker(
        offest: String,
        progressBar: ProgressBar,
        list: ArrayList<String>,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest

        // Add parameters based on list size
        if (list.isNotEmpty()) {
            when (list.size) {
                1 -> {
                    params["genres"] = list[0]
                }
                2 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                }
                3 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                    params["rating"] = list[2]
                }
                4 -> {
                    params["genres"] = list[0]
                    params["type"] = list[1]
                    params["rating"] = list[2]
                    params["status"] = list[3]
                }
            }
        }

        createService().TVScratch(params)
            .enqueue(object : Callback<TV> {
                override fun onResponse(
                    call: Call<TV>,
                    response: Response<TV>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.animeList
                        // An empty or missing animeList produces no callback here, so a caller
                        // that pages by offset receives nothing for a page past the end.
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result as ArrayList<AnimeModel>?)
                        }
                    }
                }

                override fun onFailure(call: Call<TV>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }
    /**
     * Lists stream links for one service at one offset. A 200 with no links produces no callback.
     * Only a failure delivers null.
     */
    fun TvStreamWorker(
        offest: String,
        serv: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<LinkModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest
        params["service"] = serv

        createService().TvStreams(params)
            .enqueue(object : Callback<Links> {
                override fun onResponse(
                    call: Call<Links>,
                    response: Response<Links>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.links
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        }
                    }
                }

                override fun onFailure(call: Call<Links>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Fetches promo videos for one title. Unlike the paged workers above, an empty or null
     * promoList on a 200 is reported as null. Every 200 or failure therefore yields exactly one
     * callback, and null means either no videos or a failed request.
     */
    fun TvVideosWorker(
        mal_id: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<promo>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["mal_id"] = mal_id

        createService().VideosApi(params)
            .enqueue(object : Callback<Videos> {
                override fun onResponse(
                    call: Call<Videos>,
                    response: Response<Videos>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.promoList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<Videos>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Uses the same reply rules as TvVideosWorker: the episode list, or null for both an empty
     * list and a failure. Only mal_id and version are sent, so every episode list for the title
     * comes in one reply without paging.
     */
    fun TvEpisodesWorker(
        mal_id: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<EpisodesModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["mal_id"] = mal_id

        createService().getEpisodes(params)
            .enqueue(object : Callback<EpisodesModelArray> {
                override fun onResponse(
                    call: Call<EpisodesModelArray>,
                    response: Response<EpisodesModelArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.episodesList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<EpisodesModelArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Pages characters by offset and type through CharsSevrice, the same endpoint that
     * getRelatedChars calls with mal_id instead. Here an empty page produces no callback, whereas
     * getRelatedChars reports it as null.
     */
    fun CharsWorker(
        offest: String,
        type: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<Chars>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest
        params["type"] = type
        createService().CharsSevrice(params)
            .enqueue(object : Callback<CharsArray> {
                override fun onResponse(
                    call: Call<CharsArray>,
                    response: Response<CharsArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.charsList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result as ArrayList<Chars>?)
                        }
                    }
                }

                override fun onFailure(call: Call<CharsArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Sends only the version. Emptiness and errors are handled by RestFunctionsCrewWorker, not by
     * this method; a failure comes back as null.
     */
    fun CrewWorker(
        btn: CircularProgressButton,
        onResult: (ArrayList<Chars>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version

        // Creating the Call sends nothing; the request only goes out at enqueue, which runs after
        // the animation has started.
        val call: Call<CharsArray> = createService().CrewSevrice(params)
        btn.startAnimation()
        call.enqueue(RestFunctionsCrewWorker(btn, onResult))
    }

    /**
     * Searches by title. A 200 with no matches produces no callback, so a caller that clears old
     * results only inside onResult keeps them after an empty search. Null arrives only on failure.
     */
    fun SearchWorker(
        title: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["title"] = title

        createService().SearchService(params)
            .enqueue(object : Callback<TV> {
                override fun onResponse(
                    call: Call<TV>,
                    response: Response<TV>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.animeList
                        if (!result.isNullOrEmpty()) {
                            // A non-null cast, unlike the nullable casts in the other workers. The
                            // isNullOrEmpty check above has already ruled out null.
                            onResult.invoke(result as ArrayList<AnimeModel>)
                        }
                    }
                }

                override fun onFailure(call: Call<TV>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Pages movies by offset, with the same reply rules as SearchWorker: a non-empty list goes
     * through, an empty page is dropped, and a failure gives null.
     */
    fun MoviesWorker(
        offest: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest

        createService().MovieService(params)
            .enqueue(object : Callback<TV> {
                override fun onResponse(
                    call: Call<TV>,
                    response: Response<TV>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.animeList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result as ArrayList<AnimeModel>?)
                        }
                    }
                }

                override fun onFailure(call: Call<TV>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Same shape and reply rules as MoviesWorker, sent to getNew with only version and offset.
     */
    fun newWorker(
        offest: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offest

        createService().getNew(params)
            .enqueue(object : Callback<TV> {
                override fun onResponse(
                    call: Call<TV>,
                    response: Response<TV>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.animeList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result as ArrayList<AnimeModel>?)
                        }
                    }
                }

                override fun onFailure(call: Call<TV>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Asks for recommendations matching a genre, type and score. The reply goes through
     * RestFunctionsGetFav, the callback shared with getFav, getRecFav, getAnimeLike and
     * getFavById, so a change to that class alters all five methods.
     */
    fun RecWorker(
        genre: String,
        type: String,
        score: String,
        onResult: (ArrayList<AnimeModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["genre"] = genre
        params["type"] = type
        params["score"] = score

        createService().RecService(params)
            .enqueue(RestFunctionsGetFav(onResult))

    }

    /**
     * Sends the title id under anime_id, unlike the mal_id or id keys the other lookups use.
     * RestFunctionsGetStreams turns the reply into the LinkModel list or null.
     */
    fun getStreams(anime: String, onResult: (ArrayList<LinkModel>?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["anime_id"] = anime

        createService().StreamService(params)
            .enqueue(RestFunctionsGetStreams(onResult))
    }

    /**
     * Sends the credentials together with the push token stored under FCM_TOKEN in Perf. No
     * version parameter is sent, unlike with the content requests.
     */
    fun Login(
        email: String,
        password: String,
        btn: CircularProgressButton,
        context: Context,
        onResult: (UserModel?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["email"] = email
        params["password"] = password
        // The token is read from Perf when this method runs, so a token saved later is not sent
        // until the next Login or SingUp.
        params["FCM"] = Perf(context).getPrefString("FCM_TOKEN")

        // The button animates until RestFunctionsLogin, which also receives the context, handles
        // the reply.
        btn.startAnimation()
        createService().Login(params)
            .enqueue(RestFunctionsLogin(onResult, btn, context))

    }

    /**
     * Nothing here compares password with confirm; both are sent as given. It shares
     * RestFunctionsLogin, and with it the button and context handling, with Login, so both replies
     * reach onResult as a UserModel or null through the same code.
     */
    fun SingUp(
        username: String,
        email: String,
        password: String,
        confirm: String,
        btn: CircularProgressButton,
        context: Context,
        onResult: (UserModel?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["username"] = username
        params["email"] = email
        params["password"] = password
        params["confirm"] = confirm
        params["FCM"] = Perf(context).getPrefString("FCM_TOKEN")
        btn.startAnimation()
        createService().Register(params)
            .enqueue(RestFunctionsLogin(onResult, btn, context))
    }

    /**
     * Asks whether one title is among one user's favorites. No token is sent, unlike getFav,
     * addFav and removeFav. RestFunctionsFavCheck builds the CheckFav reply.
     */
    fun FavCheck(mal_id: String, user_id: String, onResult: (CheckFav?) -> Unit) {
        val params = HashMap<String, String>()
        params["mal_id"] = mal_id
        params["user_id"] = user_id

        createService().CheckFavoritesService(params)
            .enqueue(RestFunctionsFavCheck(onResult))
    }

    /**
     * Pages a user's favorites by offset. The token goes out under the key token, and the list
     * comes through RestFunctionsGetFav.
     */
    fun getFav(user_id: String, offset: String, token: String, onResult: (ArrayList<AnimeModel>?) -> Unit) {
        val params = HashMap<String, String>()
        params["user_id"] = user_id
        params["offset"] = offset
        params["token"] = token

        createService().getFav(params)
            .enqueue(RestFunctionsGetFav(onResult))
    }

    /**
     * Sends the title and image together with mal_id, under the user's id. The utoken argument
     * goes out under the key token. RestFunctionsAddFav reports the outcome as a nullable Boolean.
     */
    fun addFav(
        title: String,
        mal_id: String,
        image: String,
        user_id: String,
        utoken: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["title"] = title
        params["mal_id"] = mal_id
        params["image"] = image
        params["user_id"] = user_id
        params["token"] = utoken
        createService().addFav(params)
            .enqueue(RestFunctionsAddFav(onResult))
    }

    /**
     * Identifies the favorite by mal_id and user_id with the token. The reply is a FavoritesModel
     * rather than a Boolean, built by RestFunctionsRemoveFav.
     */
    fun removeFav(mal_id: String, user_id: String, utoken: String, onResult: (FavoritesModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["mal_id"] = mal_id
        params["user_id"] = user_id
        params["token"] = utoken
        createService().removeFav(params)
            .enqueue(RestFunctionsRemoveFav(onResult))
    }

    /**
     * Sends version and user_id only, with no offset or token. The list arrives through the shared
     * RestFunctionsGetFav.
     */
    fun getRecFav(user_id: String, onResult: (ArrayList<AnimeModel>?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["user_id"] = user_id
        createService().recommendFav(params)
            .enqueue(RestFunctionsGetFav(onResult))
    }

    /**
     * Reports one link on one page for a title. The result is only a Boolean from
     * RestFunctionsReport.
     */
    fun ReportService(mal_id: String, page: String, link: String, onResult: (Boolean) -> Unit) {
        val params = HashMap<String, String>()
        params["mal_id"] = mal_id
        params["page"] = page
        params["link"] = link
        createService().Report(params)
            .enqueue(RestFunctionsReport(onResult))
    }

    /**
     * The message goes out under body and Subject under subject. The Boolean reply is decided by
     * RestFunctionsAddPost, the callback also used by checkEmail and addPost.
     */
    fun ContactForm(
        name: String,
        email: String,
        Subject: String,
        message: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["name"] = name
        params["email"] = email
        params["subject"] = Subject
        params["body"] = message
        createService().Contact(params)
            .enqueue(RestFunctionsAddPost(onResult))
    }

    /**
     * Sends only the email. It reuses RestFunctionsAddPost, so the Boolean follows the same rules
     * as for ContactForm and addPost.
     */
    fun checkEmail(email: String, onResult: (Boolean?) -> Unit) {
        val params = HashMap<String, String>()
        params["email"] = email
        createService().CheckMail(params)
            .enqueue(RestFunctionsAddPost(onResult))
    }

    /**
     * Sends the email with a token to RequestCode. RestFunctionsSendCode decides the Boolean.
     */
    fun sendCode(email: String, token: String, onResult: (Boolean?) -> Unit) {
        val params = HashMap<String, String>()
        params["email"] = email
        params["token"] = token
        createService().RequestCode(params)
            .enqueue(RestFunctionsSendCode(onResult))
    }

    /**
     * Sends the new password, its confirmation and the token for one email. As in SingUp, this
     * method does not compare password with confirm.
     */
    fun updatePass(
        email: String,
        password: String,
        confirm: String,
        token: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["email"] = email
        params["password"] = password
        params["confirm"] = confirm
        params["token"] = token
        createService().UpdatePass(params)
            .enqueue(RestFunctionsUpdatePass(onResult))
    }

    /**
     * The mal_id argument is sent under the key id. getDescription shares RestFunctionsAnime, so
     * both produce an AnimeModel or null through the same handling.
     */
    fun getAnime(mal_id: String, onResult: (AnimeModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["id"] = mal_id

        createService().AnimeService(params)
            .enqueue(RestFunctionsAnime(onResult))
    }

    /**
     * Looks up titles similar to the given title string. The list comes through the shared
     * RestFunctionsGetFav, like the favorites and recommendation calls.
     */
    fun getAnimeLike(title: String, onResult: (ArrayList<AnimeModel>?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["title"] = title

        createService().animeLikeService(params)
            .enqueue(RestFunctionsGetFav(onResult))

    }

    /**
     * Reuses CharsSevrice with mal_id and no offset or type. Unlike CharsWorker, an empty or
     * missing charsList is reported as null, so null means either no characters or a failed
     * request.
     */
    fun getRelatedChars(
        mal_id: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<Chars>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["mal_id"] = mal_id
        createService().CharsSevrice(params)
            .enqueue(object : Callback<CharsArray> {
                override fun onResponse(
                    call: Call<CharsArray>,
                    response: Response<CharsArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.charsList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result as ArrayList<Chars>)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<CharsArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Several arguments go out under different keys: uid as user_id, ui as user_image. action and
     * lang pass through unchanged. The date is not supplied by the caller; it is stamped here from
     * the device clock.
     */
    fun addPost(
        anime_name: String,
        mal_id: String,
        image: String,
        genre: String,
        episode: String,
        animeType: String,
        score: String,
        uid: String,
        ui: String,
        username: String,
        type: String,
        utoken: String,
        action: String,
        lang: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["anime_name"] = anime_name
        params["mal_id"] = mal_id
        params["image"] = image
        params["genre"] = genre
        params["episode"] = episode
        params["animeType"] = animeType
        params["score"] = score
        params["user_id"] = uid
        params["user_image"] = ui
        params["username"] = username
        params["type"] = type
        // Formats the current time in the device's default time zone as a four-digit year,
        // two-digit month and two-digit day joined by hyphens. A new SimpleDateFormat is built on
        // every call, so no instance of that non-thread-safe class is shared.
        params["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        params["token"] = utoken
        params["action"] = action
        params["lang"] = lang

        createService().addPost(params)
            .enqueue(RestFunctionsAddPost(onResult))
    }

    /**
     * postId goes out as pid and uid as user_id. type is passed through unchanged, and
     * RestFunctionsRemovePost turns the reply into a Boolean.
     */
    fun removePost(postId: String,uid: String, utoken: String, type: String, onResult: (Boolean?) -> Unit) {
        val params = HashMap<String, String>()
        params["pid"] = postId
        params["user_id"] = uid
        params["token"] = utoken
        params["type"] = type
        createService().removePost(params)
            .enqueue(RestFunctionsRemovePost(onResult))
    }

    /**
     * Two user ids travel here: uid as user_id and userId as uid. nt carries notificationText and
     * ntt carries notificationTitle. The non-null Boolean comes through RestFunctionsReport,
     * shared with ReportService and addComment.
     */
    fun addPostLike(
        postId: String,
        uid: String,
        utoken: String,
        username: String,
        userId: String,
        notificationTitle: String,
        notificationText: String,
        onResult: (Boolean) -> Unit) {

        val params = HashMap<String, String>()
        params["pid"] = postId
        params["user_id"] = uid
        params["token"] = utoken
        params["username"] = username
        params["uid"] = userId
        params["nt"] = notificationText
        params["ntt"] = notificationTitle
        createService().addPostLike(params)
            .enqueue(RestFunctionsReport(onResult))
    }

    /**
     * Sends only pid, user_id and token. RestFunctionsRemovePostLike supplies the non-null
     * Boolean.
     */
    fun removePostLike(
        postId: String,
        uid: String,
        utoken: String,
        onResult: (Boolean) -> Unit) {

        val params = HashMap<String, String>()
        params["pid"] = postId
        params["user_id"] = uid
        params["token"] = utoken

        createService().removePostLike(params)
            .enqueue(RestFunctionsRemovePostLike(onResult))
    }

    /**
     * sort is an Int sent as its decimal string; for example, 2 becomes "2". A 200 with no posts
     * reports null, so every 200 or failure produces exactly one callback.
     */
    fun getPosts(
        user_id: String,
        offest: String,
        sort: Int,
        lang: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnrClubModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["user_id"] = user_id
        params["version"] = Init().version
        params["offset"] = offest
        params["lang"] = lang
        params["sort"] = sort.toString()

        createService().postsService(params)
            .enqueue(object : Callback<AnrClubArray> {
                override fun onResponse(
                    call: Call<AnrClubArray>,
                    response: Response<AnrClubArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)

                        val result = response.body()!!.posts
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<AnrClubArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * The arguments go out under the keys utoken and thisUser as given, not as token or user_id.
     * An empty list on 200 is reported as null, as in getPosts.
     */
    fun getNotifications(
        utoken: String,
        thisUser: String,
        offset: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<UserNotifications>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["utoken"] = utoken
        params["thisUser"] = thisUser
        params["offset"] = offset
        params["version"] = Init().version

        createService().notificationsService(params)
            .enqueue(object : Callback<NotificationsArray> {
                override fun onResponse(
                    call: Call<NotificationsArray>,
                    response: Response<NotificationsArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)

                        val result = response.body()!!.notificationsList
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<NotificationsArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Fetches one post by pid but still receives a list from posts. An empty or missing list comes
     * back as null.
     */
    fun getSinglePostById(
        pid: String,
        thisUser: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnrClubModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["pid"] = pid
        params["thisUser"] = thisUser
        params["version"] = Init().version

        createService().getSinglePost(params)
            .enqueue(object : Callback<AnrClubArray> {
                override fun onResponse(
                    call: Call<AnrClubArray>,
                    response: Response<AnrClubArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)

                        val result = response.body()!!.posts
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<AnrClubArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Pages the posts of user_id by offset through getPostById, with the viewing user sent
     * separately as thisUser. It uses the same null-for-empty rule as getPosts.
     */
    fun getPostById(
        user_id: String,
        thisUser: String,
        offset: String,
        progressBar: ProgressBar,
        onResult: (ArrayList<AnrClubModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["offset"] = offset
        params["user_id"] = user_id
        params["thisUser"] = thisUser
        params["version"] = Init().version

        createService().getPostById(params)
            .enqueue(object : Callback<AnrClubArray> {
                override fun onResponse(
                    call: Call<AnrClubArray>,
                    response: Response<AnrClubArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)

                        val result = response.body()!!.posts
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<AnrClubArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Sends the same keys as getPostById plus token, to getPostForUser. The reply handling is
     * identical.
     */
    fun getPostByUser(
        user_id: String,
        thisUser: String,
        offset: String,
        progressBar: ProgressBar,
        token: String,
        onResult: (ArrayList<AnrClubModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["offset"] = offset
        params["user_id"] = user_id
        params["thisUser"] = thisUser
        params["version"] = Init().version
        params["token"] = token

        createService().getPostForUser(params)
            .enqueue(object : Callback<AnrClubArray> {
                override fun onResponse(
                    call: Call<AnrClubArray>,
                    response: Response<AnrClubArray>,
                ) {
                    if (response.code() == 200) {
                        hidePrgss(progressBar)
                        val result = response.body()!!.posts
                        if (!result.isNullOrEmpty()) {
                            onResult.invoke(result)
                        } else {
                            onResult.invoke(null)
                        }
                    }
                }

                override fun onFailure(call: Call<AnrClubArray>, t: Throwable) {
                    hidePrgss(progressBar)
                    onResult.invoke(null)
                }
            })
    }

    /**
     * Requests banner data for one language. Error handling lives in RestFunctionsBanner, and the
     * lambda receives null when no banner comes back.
     */
    fun getBanner(
        lang: String,
        onResult: (affilatesModel?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["lang"] = lang
        createService().affilatesService(params)
            .enqueue(RestFunctionsBanner(onResult))
    }

    /**
     * As in getAnime, mal_id goes out under id. The reply goes through RestFunctionsManga, which
     * getRandomManga also uses.
     */
    fun getManga(mal_id: String, onResult: (MangaModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["id"] = mal_id

        createService().MangaService(params)
            .enqueue(RestFunctionsManga(onResult))

    }

    /**
     * Sends only the version. The server picks the manga, and the result follows the same rules as
     * getManga.
     */
    fun getRandomManga(onResult: (MangaModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        createService().RandomMangaService(params)
            .enqueue(RestFunctionsManga(onResult))

    }

    /**
     * Manga counterpart of RecWorker: the same genre, type and score keys, but sent to
     * MangaRecService and handled by RestFunctionsMangaRecWorker.
     */
    fun MangaRecWorker(
        genre: String,
        type: String,
        score: String,
        onResult: (ArrayList<MangaModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["genre"] = genre
        params["type"] = type
        params["score"] = score

        createService().MangaRecService(params)
            .enqueue(RestFunctionsMangaRecWorker(onResult))
    }

    /**
     * Sends only the version to RevealService. It shares RestFunctionsAnime with getAnime, so the
     * reply follows the same rules.
     */
    fun getDescription(onResult: (AnimeModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version

        createService().RevealService(params)
            .enqueue(RestFunctionsAnime(onResult))
    }

    /**
     * Sends only the version. RestFunctionsRandomTrailer also serves getRandomOpening, so both
     * return a RandomTrailerModel or null the same way.
     */
    fun getRandomTrailer(onResult: (RandomTrailerModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version

        createService().RandomTrailerService(params)
            .enqueue(RestFunctionsRandomTrailer(onResult))
    }

    /**
     * Identical to getRandomTrailer except that it calls RandomOpService.
     */
    fun getRandomOpening(onResult: (RandomTrailerModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version

        createService().RandomOpService(params)
            .enqueue(RestFunctionsRandomTrailer(onResult))
    }

    /**
     * Sends the avatar as a single string field, data, together with the token. The reply string
     * goes to onResult through RestFunctionsAvatarSaver.
     */
    fun avatarSaver(data: String, token: String, onResult: (String?) -> Unit) {
        val params = HashMap<String, String>()
        params["data"] = data
        params["token"] = token
        createService().saveAvatar(params)
            .enqueue(RestFunctionsAvatarSaver(onResult))
    }

    /**
     * Sends user_id, with the token key filled from Init().version rather than from an argument.
     * RestFunctionsFetchUser builds the UserModel or null.
     */
    fun fetchUser(user_id: String, onResult: (UserModel?) -> Unit) {
        val params = HashMap<String, String>()
        params["user_id"] = user_id
        params["token"] = Init().version

        createService().getUser(params)
            .enqueue(RestFunctionsFetchUser(onResult))
    }

    /**
     * Pages through the comments of one post. Empty and failed replies are decided by
     * RestFunctionsComments; a failure comes back as null.
     */
    fun getComments(
        offset: String,
        postId: String,
        onResult: (ArrayList<commentModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["offset"] = offset
        params["pid"] = postId
        params["version"] = Init().version

        createService().getComments(params)
            .enqueue(RestFunctionsComments(onResult))
    }

    /**
     * The post owner's id goes out as postOwnerId. Here nt carries notificationTitle and ntt
     * carries notificationText. The date is stamped from the device clock in the same format as in
     * addPost.
     */
    fun addComment(
        pid: String,
        uid: String,
        ui: String,
        username: String,
        comment: String,
        utoken: String,
        postOwnerId: String,
        notificationTitle: String,
        notificationText: String,
        onResult: (Boolean) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["pid"] = pid
        params["user_id"] = uid
        params["user_image"] = ui
        params["username"] = username
        params["comment"] = comment
        params["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        params["token"] = utoken
        params["postOwnerId"] = postOwnerId
        params["nt"] = notificationTitle
        params["ntt"] = notificationText
        createService().postComment(params)
            .enqueue(RestFunctionsReport(onResult))
    }

    /**
     * Sends one action and one data string per call, each unchanged, with user_id and token.
     * RestFunctionsUpdateProfile decides the nullable Boolean.
     */
    fun updateProfile(
        user_id: String,
        token: String,
        action: String,
        data: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["user_id"] = user_id
        params["token"] = token
        params["action"] = action
        params["data"] = data
        createService().updateUserData(params)
            .enqueue(RestFunctionsUpdateProfile(onResult))
    }

    /**
     * Pages favorites for userId by offset without a token, unlike getFav. The list comes through
     * RestFunctionsGetFav.
     */
    fun getFavById(userId: String, offset: String, onResult: (ArrayList<AnimeModel>?) -> Unit) {
        val params = HashMap<String, String>()
        params["user_id"] = userId
        params["offset"] = offset

        createService().getFavById(params)
            .enqueue(RestFunctionsGetFav(onResult))
    }

    /**
     * Calls the ApiService getStreams endpoint, which is not StreamService used by this class's
     * getStreams method, with only mal_id. RestFunctionsAvailableStreams builds the
     * WhereToWatchModel list.
     */
    fun getAvailableStreams(
        mal_id: String,
        onResult: (ArrayList<WhereToWatchModel>?) -> Unit,
    ) {
        val params = HashMap<String, String>()
        params["mal_id"] = mal_id

        createService().getStreams(params)
            .enqueue(RestFunctionsAvailableStreams(onResult))
    }

    /**
     * Pages VideoItem entries by offset, with version. RestFunctionsGetRolls builds the list or
     * null.
     */
    fun getRolls(offset: String, onResult: (ArrayList<VideoItem>?) -> Unit) {
        val params = HashMap<String, String>()
        params["version"] = Init().version
        params["offset"] = offset

        createService().RollsService(params)
            .enqueue(RestFunctionsGetRolls(onResult))
    }

    /**
     * postId goes out as pid, together with the id of the post's author and of the reporter.
     * RestFunctionsReportPost decides the Boolean.
     */
    fun reportPost(
        postId: String,
        user_post_id: String,
        reported_by: String,
        onResult: (Boolean?) -> Unit
    ) {
        val params = HashMap<String, String>()
        params["pid"] = postId
        params["user_post_id"] = user_post_id
        params["reported_by"] = reported_by
        createService().reportPost(params)
            .enqueue(RestFunctionsReportPost(onResult))

    }

    /**
     * Sends the comment's id, the id of its author and the reporter's id.
     * RestFunctionsReportComment decides the Boolean.
     */
    fun reportComment(comment_id: String, comment_uid: String, reported_by: String, onResult: (Boolean?) -> Unit) {
        val params = HashMap<String, String>()
        params["comment_id"] = comment_id
        params["comment_uid"] = comment_uid
        params["reported_by"] = reported_by
        createService().reportComment(params)
            .enqueue(RestFunctionsReportComment(onResult))
    }

    /**
     * Sends pid, user_id and token to removeComment. RestFunctionsRemoveComment turns the reply
     * into a nullable Boolean.
     */
    fun removeComment(pid: String, user_id: String, utoken: String, onResult: (Boolean?) -> Unit) {
        val params = HashMap<String, String>()
        params["pid"] = pid
        params["user_id"] = user_id
        params["token"] = utoken
        createService().removeComment(params)
            .enqueue(RestFunctionsRemoveComment(onResult))
    }

    /**
     * The only request made through createChatService, and the only one whose lambda takes a
     * non-null list. What arrives on failure is decided by RestFunctionsOnlineChat.
     */
    fun getOnlineChat(onResult: (ArrayList<onlineUsers>) -> Unit) {
        createChatService().getOnlineChat()
            .enqueue(RestFunctionsOnlineChat(onResult))

    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE, so surrounding views do not move
     * when it hides. It is called from Retrofit callbacks, which run on the main thread.
     */
    fun hidePrgss(progressBar: ProgressBar) {
        progressBar.visibility = View.INVISIBLE
    }
}
