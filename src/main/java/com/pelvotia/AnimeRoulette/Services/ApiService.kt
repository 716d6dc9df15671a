/*
 * Declares the Retrofit endpoint contract the app uses to reach its backend, with each method
 * mapped to one server path and turned into a Call by a Retrofit instance built elsewhere. Most
 * methods are form-encoded POSTs whose HashMap entries become the request body fields, so the
 * caller chooses every key and value and nothing here checks them. A Call sends nothing until
 * execute() or enqueue() is called, and each Call runs only once. Typed results are parsed by the
 * instance's converter, while ResponseBody results return the raw body.
 */
package com.pelvotia.AnimeRoulette.Services

import com.pelvotia.AnimeRoulette.Classes.AppnewsArray
import com.pelvotia.AnimeRoulette.Classes.Links
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubArray
import com.pelvotia.AnimeRoulette.Classes.Models.CharsArray
import com.pelvotia.AnimeRoulette.Classes.Models.EpisodesModelArray
import com.pelvotia.AnimeRoulette.Classes.Models.MangaList
import com.pelvotia.AnimeRoulette.Classes.Models.MangaModel
import com.pelvotia.AnimeRoulette.Classes.Models.NotificationsArray
import com.pelvotia.AnimeRoulette.Classes.Models.OnlineList
import com.pelvotia.AnimeRoulette.Classes.Models.Random
import com.pelvotia.AnimeRoulette.Classes.Models.RandomTrailerModel
import com.pelvotia.AnimeRoulette.Classes.Models.TV
import com.pelvotia.AnimeRoulette.Classes.Models.Videos
import com.pelvotia.AnimeRoulette.Classes.Models.WhereToWatchArray
import com.pelvotia.AnimeRoulette.Classes.Models.affilatesModel
import com.pelvotia.AnimeRoulette.Classes.Models.commentsArray
import com.pelvotia.AnimeRoulette.Classes.Models.videoItemArray
import com.pelvotia.AnimeRoulette.User.Model.CheckFav
import com.pelvotia.AnimeRoulette.User.Model.FavoritesModel
import com.pelvotia.AnimeRoulette.User.Model.UserModel

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every path begins with a slash, so Retrofit resolves it from the host root of the configured
 * base URL and ignores any path segment that base URL carries.
 */
interface ApiService {
    //Anime api
    @FormUrlEncoded
    @POST("/Api/tv/anime_api.php")
    fun AnimeService(@FieldMap params: HashMap<String, String>): Call<AnimeModel>
    //Anime api end

    //Manga api
    @FormUrlEncoded
    @POST("/Api/manga/api.php")
    fun MangaService(@FieldMap manga_arr: HashMap<String, String>): Call<MangaModel>
    //Manga api end

    @FormUrlEncoded
    @POST("/Api/google/news.php")
    fun AppNewsService(@FieldMap params: HashMap<String, String>): Call<AppnewsArray>

    //Movies api
    @FormUrlEncoded
    @POST("/Api/movies/api.php")
    fun MovieService(@FieldMap params: HashMap<String, String>): Call<TV>
    //Movies api end

    //AI API
    @FormUrlEncoded
    @POST("/Api/ai/api.php")
    fun animeLikeService(@FieldMap params: HashMap<String, String>): Call<TV>
    //AI api end

    @FormUrlEncoded
    @POST("/Api/rec/apiv2.php")
    fun RecService(@FieldMap params: HashMap<String, String>): Call<TV>

    //OP Api
    @FormUrlEncoded
    @POST("/Api/op/api.php")
    fun RandomOpService(@FieldMap op_arr: HashMap<String, String>): Call<RandomTrailerModel>

    /**
     * Also lives under /Api/op/ but decodes into videoItemArray rather than RandomTrailerModel, so
     * the two op responses use different parsed types.
     */
    @FormUrlEncoded
    @POST("/Api/op/rolls.php")
    fun RollsService(@FieldMap op_arr: HashMap<String, String>): Call<videoItemArray>
    //OP API end

    //TV ANIME API
    @FormUrlEncoded
    @POST("/Api/new/apiv2.php")
    fun getNew(@FieldMap op_arr: HashMap<String, String>): Call<TV>

    /**
     * getNew, TVService, TVScratch and several search, favorites and recommendation calls all
     * decode into TV, so changing that model affects each of those endpoints at once.
     */
    @FormUrlEncoded
    @POST("/Api/tv/apiv3.php")
    fun TVService(@FieldMap op_arr: HashMap<String, String>): Call<TV>

    /**
     * Unlike the TV-returning calls around it, this one decodes into AnimeModel, the same type
     * AnimeService returns.
     */
    @FormUrlEncoded
    @POST("/Api/tv/randomdesc.php")
    fun RevealService(@FieldMap op_arr: HashMap<String, String>): Call<AnimeModel>

    @FormUrlEncoded
    @POST("/Api/tv/scratchv2.php")
    fun TVScratch(@FieldMap op_arr: HashMap<String, String>): Call<TV>
    //TV ANIME API END


    //Search api
    @FormUrlEncoded
    @POST("/Api/tv/searchv2.php")
    fun SearchService(@FieldMap search_arr: HashMap<String, String>): Call<TV>
    //Search api end


    //Charss v2
    @FormUrlEncoded
    @POST("/Api/tv/charsv2.php")
    fun CharsSevrice(@FieldMap char_arr: HashMap<String, String>): Call<CharsArray>
    //Charss v2 end

    //Crew v2
    @FormUrlEncoded
    @POST("/Api/tv/crew.php")
    fun CrewSevrice(@FieldMap char_arr: HashMap<String, String>): Call<CharsArray>
    //Crew v2 end

    //Roullete v4
    @FormUrlEncoded
    @POST("/Api/roulette/apiv4.php")
    fun RouletteService(@FieldMap roulette_arr: HashMap<String, String>): Call<Random>
    //Roullete v4 end

    //User service
    @FormUrlEncoded
    @POST("/Api/user/loginv2.php")
    fun Login(@FieldMap user: HashMap<String, String>): Call<UserModel>

    /**
     * Register, Login and getUser all decode into UserModel, so one model has to fit all three
     * server responses.
     */
    @FormUrlEncoded
    @POST("/Api/user/signUpv2.php")
    fun Register(@FieldMap register_data: HashMap<String, String>): Call<UserModel>

    @FormUrlEncoded
    @POST("/Api/user/getuser.php")
    fun getUser(@FieldMap user_id: HashMap<String, String>): Call<UserModel>

    /**
     * A raw ResponseBody is not parsed, and the caller must read and close it or OkHttp cannot
     * release the connection.
     */
    @FormUrlEncoded
    @POST("/Api/user/updateProfile.php")
    fun updateUserData(@FieldMap updateaData: HashMap<String, String>): Call<ResponseBody>

    /**
     * Plain GET on the host root with no fields, so a successful Call only shows that the server
     * answered; the body is not interpreted here.
     */
    @GET("/")
    fun ServerStatus(): Call<ResponseBody>


    /**
     * RequestCode, UpdatePass and CheckMail return raw bodies, so any success or error signal from
     * the server has to be read from the text by the caller.
     */
    @FormUrlEncoded
    @POST("/Api/user/token.php")
    fun RequestCode(@FieldMap param: HashMap<String, String>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("/Api/user/update.php")
    fun UpdatePass(@FieldMap param: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/Api/user/verify.php")
    fun CheckMail(@FieldMap param: HashMap<String, String>): Call<ResponseBody>
    //User service end

    //Favorites service
    @FormUrlEncoded
    @POST("/Api/user/fav/selectv3.php")
    fun getFav(@FieldMap fav_id: HashMap<String, String>): Call<TV>

    /**
     * addFav and removeFav decode into FavoritesModel, while the membership check below uses
     * CheckFav and the list calls use TV.
     */
    @FormUrlEncoded
    @POST("/Api/user/fav/insertv2.php")
    fun addFav(@FieldMap item_to_add: HashMap<String, String>): Call<FavoritesModel>


    @FormUrlEncoded
    @POST("/Api/user/fav/deletev2.php")
    fun removeFav(@FieldMap item_to_delete: HashMap<String, String>): Call<FavoritesModel>


    @FormUrlEncoded
    @POST("/Api/user/fav/verify.php")
    fun CheckFavoritesService(@FieldMap check_fav: HashMap<String, String>): Call<CheckFav>

    @FormUrlEncoded
    @POST("/Api/user/fav/recv2.php")
    fun recommendFav(@FieldMap check_fav: HashMap<String, String>): Call<TV>

    @FormUrlEncoded
    @POST("/Api/user/fav/selectByID.php")
    fun getFavById(@FieldMap fav_ids: HashMap<String, String>): Call<TV>

    //Favorites service end


    //Videos service
    @FormUrlEncoded
    @POST("/Api/tv/videos.php")
    fun VideosApi(@FieldMap video_id: HashMap<String, String>): Call<Videos>
    //Videos service end


    //Stream Service
    @FormUrlEncoded
    @POST("/Api/stream/api.php")
    fun StreamService(@FieldMap stream_params: HashMap<String, String>): Call<Links>

    //New Stream Service
    @FormUrlEncoded
    @POST("/Api/tv/streams.php")
    fun TvStreams(@FieldMap stream_params: HashMap<String, String>): Call<Links>

    //Stream Service end



    @POST("/Api/google/api.php")
    fun googleFonts() : Call<ResponseBody>


    //Report Service
    @FormUrlEncoded
    @POST("/Api/report/api.php")
    fun Report(@FieldMap report_params: HashMap<String, String>): Call<ResponseBody>
    //Report Service end


    @FormUrlEncoded
    @POST("/Api/contact/api.php")
    fun Contact(@FieldMap contact_params: HashMap<String, String>): Call<ResponseBody>

    //---------------------------------------------------------------------------------------------------------

    //Posts service

    //get posts

    @FormUrlEncoded
    @POST("/Api/posts/api.php")
    fun postsService(@FieldMap post_params: HashMap<String, String>): Call<AnrClubArray>

    /**
     * Apart from the root status check, this is the only path outside /Api/, and as a GET without
     * a FieldMap it sends no request fields.
     */
    @GET("/chat/getOnline.php")
    fun getOnlineChat(): Call<OnlineList>


    /**
     * postsService, getPostById, getPostForUser and getSinglePost all decode into AnrClubArray, so
     * a single post is read through the same array type as the lists.
     */
    @FormUrlEncoded
    @POST("/Api/posts/getPostById.php")
    fun getPostById(@FieldMap post_params: HashMap<String, String>): Call<AnrClubArray>

    @FormUrlEncoded
    @POST("/Api/posts/getPostByUser.php")
    fun getPostForUser(@FieldMap post_params: HashMap<String, String>): Call<AnrClubArray>

    @FormUrlEncoded
    @POST("/Api/posts/singlePost.php")
    fun getSinglePost(@FieldMap post_params: HashMap<String, String>): Call<AnrClubArray>

    //add posts
    @FormUrlEncoded
    @POST("/Api/posts/post.php")
    fun addPost(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>


    //delete posts

    @FormUrlEncoded
    @POST("/Api/posts/delete.php")
    fun removePost(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    //report posts
    @FormUrlEncoded
    @POST("/Api/posts/report.php")
    fun reportPost(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Liking and unliking are separate endpoints with raw responses, so the caller must pick the
     * call that matches the current state; nothing here toggles.
     */
    @FormUrlEncoded
    @POST("/Api/posts/like.php")
    fun addPostLike(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/Api/posts/removelike.php")
    fun removePostLike(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>


    /**
     * Comments are fetched into commentsArray, but posting, reporting and removing them return raw
     * bodies, so only the fetch gives a typed result.
     */
    @FormUrlEncoded
    @POST("/Api/posts/getc.php")
    fun getComments(@FieldMap post_params: HashMap<String, String>): Call<commentsArray>

    @FormUrlEncoded
    @POST("/Api/posts/putc.php")
    fun postComment(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/Api/posts/getNotify.php")
    fun notificationsService(@FieldMap post_params: HashMap<String, String>): Call<NotificationsArray>



    @FormUrlEncoded
    @POST("/Api/posts/reportComment.php")
    fun reportComment(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/Api/posts/removec.php")
    fun removeComment(@FieldMap post_params: HashMap<String, String>): Call<ResponseBody>

    //Posts service end
    //-----------------------------------------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("/Api/tv/trailers.php")
    fun RandomTrailerService(@FieldMap randomTrailers: HashMap<String, String>): Call<RandomTrailerModel>


    /**
     * Shares MangaModel with MangaService, so random and regular manga lookups have one response
     * shape.
     */
    @FormUrlEncoded
    @POST("/Api/manga/random.php")
    fun RandomMangaService(@FieldMap mangaParams: HashMap<String, String>): Call<MangaModel>


    /**
     * Decodes into WhereToWatchArray, while StreamService and TvStreams return Links, so these
     * stream-related paths use separate models.
     */
    @FormUrlEncoded
    @POST("/Api/tv/getStreams.php")
    fun getStreams(@FieldMap videoId: HashMap<String, String>): Call<WhereToWatchArray>

    /**
     * The map goes out as form fields, not a multipart upload, so only string values reach the
     * server.
     */
    @FormUrlEncoded
    @POST("/Api/avatar/post.php")
    fun saveAvatar(@FieldMap imgUrl: HashMap<String, String>): Call<ResponseBody>




    @FormUrlEncoded
    @POST("/Api/tv/s.php")
    fun getEpisodes(@FieldMap animeId: HashMap<String, String>): Call<EpisodesModelArray>


    @FormUrlEncoded
    @POST("/Api/aff/api.php")
    fun affilatesService(@FieldMap affParams: HashMap<String, String>): Call<affilatesModel>

    /**
     * Returns CharsArray like CharsSevrice and CrewSevrice, so three endpoints share one parsed
     * model.
     */
    @FormUrlEncoded
    @POST("/Api/tv/animechars.php")
    fun animeChars(@FieldMap animeId : HashMap<String, String>) : Call<CharsArray>

    /**
     * Sits under /Api/manga/ but decodes into MangaList, not the MangaModel the other two manga
     * calls return.
     */
    @FormUrlEncoded
    @POST("/Api/manga/rec.php")
    fun MangaRecService(@FieldMap animeId : HashMap<String, String>) : Call<MangaList>

}
