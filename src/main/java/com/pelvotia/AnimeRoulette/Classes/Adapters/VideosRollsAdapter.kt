/*
 * Shows a scrolling list of YouTube videos, each holder embedding its own player view that is tied
 * to the host lifecycle. Binding sets the title and description and takes the video id from the
 * URL's "v" query parameter. The player's onReady callback cues that id and marks the holder
 * ready. The adapter tracks one current player through mytPlayer and isPlayerReady, which are set
 * by the creation-time listener and on attach and cleared on detach. autoPlay and destroyPlayer
 * act only on that player, and only while the flag is true.
 */
package com.pelvotia.AnimeRoulette.Classes.Adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelvotia.AnimeRoulette.Classes.Models.VideoItem
import com.pelvotia.AnimeRoulette.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.util.ArrayList

class VideosRollsAdapter(
    private val mVideoItems: ArrayList<VideoItem>,
    var lifecycle: Lifecycle
) : RecyclerView.Adapter<VideosRollsAdapter.VideoViewHolder>() {

    /**
     * Guards autoPlay and destroyPlayer so they never dereference mytPlayer before a ready,
     * on-screen player has been stored.
     */
    var isPlayerReady: Boolean = false
    /**
     * The most recently created holder, read only to seed isPlayerReady at creation.
     */
    lateinit var mHolder: VideoViewHolder
    var mytPlayer: YouTubePlayer? = null
    var youTubePlayerView: YouTubePlayerView? = null


    class VideoViewHolder : RecyclerView.ViewHolder {
        lateinit var mVideoView: YouTubePlayerView
        var mYouTubePlayer: YouTubePlayer? = null

        lateinit var txtTitle: TextView
        lateinit var txtDesc: TextView
        /**
         * Null until the first bind; onReady checks it to decide whether there is anything to cue.
         */
        var currentVideoId: String? = null
        /**
         * Set true only when onReady runs after an id is bound, and reset by destroy; attach reads
         * it to decide whether to adopt this player.
         */
        var isReady: Boolean = false
        var context: Context
        lateinit var mProgressBar: ProgressBar
        lateinit var fingerAnimation: LottieAnimationView


        constructor(itemView: View, lifecycle: Lifecycle) : super(itemView) {
            context = itemView.context
            mVideoView = itemView.findViewById(R.id.videoView)
            fingerAnimation = itemView.findViewById(R.id.scroll_up_tuto)


            txtTitle = itemView.findViewById(R.id.txtTitle)
            txtDesc = itemView.findViewById(R.id.txtDesc)
            mProgressBar = itemView.findViewById(R.id.progressBar)

            mVideoView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // Load the video
                    mYouTubePlayer = youTubePlayer
                    // If the player becomes ready before any bind, the overlays stay visible and
                    // isReady stays false. A later setVideoData still cues, because mYouTubePlayer
                    // was stored first.
                    if(currentVideoId != null) {
                        fingerAnimation.visibility= View.GONE
                        isReady = true
                        mProgressBar.visibility = View.GONE
                        youTubePlayer.cueVideo(currentVideoId!!, 0f)
                    }
                }
            })
        }

        fun setVideoData(videoItem: VideoItem) {
            txtTitle.text = videoItem.videoTitle
            txtDesc.text = videoItem.videoDesc
            // For example, a URL whose query is v=abc123&t=10 yields "abc123".
            currentVideoId = Uri.parse(videoItem.videoURL).getQueryParameter("v").toString()
            // This does nothing until onReady has stored the player; onReady then cues
            // currentVideoId.
            mYouTubePlayer?.cueVideo(currentVideoId!!, 0f)
        }

        /**
         * The caller must wait until onReady has stored the player, or the !! throws.
         */
        fun playVideo() {
            mYouTubePlayer!!.play()
        }

        fun pauseVideo() {
            mYouTubePlayer!!.pause()
        }

        /**
         * Clearing isReady first keeps onViewAttachedToWindow from adopting this player again;
         * like pauseVideo, this needs a stored player.
         */
        fun destroy() {
            isReady = false
            mYouTubePlayer!!.pause()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val holder = VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                com.pelvotia.AnimeRoulette.R.layout.video_rolls_layout, parent, false
            ), lifecycle
        )
        // Registering the view as an observer lets the player follow the host's lifecycle events.
        lifecycle.addObserver(holder.mVideoView)
        // A player usually gets ready after its holder came on screen; it then becomes the player
        // used by autoPlay and destroyPlayer, as onViewAttachedToWindow makes a ready one.
        holder.mVideoView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The attached check keeps a holder that is created off screen from becoming the
                // current player.
                if (holder.currentVideoId != null && holder.itemView.isAttachedToWindow) {
                    mytPlayer = youTubePlayer
                    isPlayerReady = true
                }
            }
        })
        youTubePlayerView = holder.mVideoView
        mHolder = holder
        // This is a snapshot taken at creation. onViewAttachedToWindow and the listener above
        // update it once a holder on screen is ready.
        isPlayerReady = mHolder.isReady
        return holder
    }


    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Recycled holders are rebound here, which replaces currentVideoId and re-cues any player
        // that is already stored.
        val videoItem = mVideoItems[position]
        holder.setVideoData(videoItem)
    }

    fun autoPlay(){
        if(isPlayerReady) mytPlayer!!.play()
    }

    fun destroyPlayer(){
        if(isPlayerReady) mytPlayer!!.pause()
    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }


    /**
     * A ready holder that comes on screen becomes the player used by autoPlay and destroyPlayer,
     * until it leaves the screen.
     */
    override fun onViewAttachedToWindow(holder: VideoViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.isReady) {
            mytPlayer = holder.mYouTubePlayer
            isPlayerReady = holder.isReady
        }
    }

    override fun onViewDetachedFromWindow(holder: VideoViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only ready holders are paused, because pauseVideo would throw on a holder whose player
        // is still null.
        if (holder.isReady) {
            holder.pauseVideo()
        }
        // A player off screen is no longer the one autoPlay starts.
        if (holder.mYouTubePlayer == mytPlayer) isPlayerReady = false
    }


}
