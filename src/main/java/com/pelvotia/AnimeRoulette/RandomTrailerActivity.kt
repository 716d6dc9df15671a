/*
 * Plays a YouTube trailer whose watch link arrives in the intent extras under "url_trailer". The
 * video id is taken from the link's "v" query parameter. The player view observes the activity
 * lifecycle, so it follows the activity's lifecycle callbacks. When the player is ready, it hides
 * the progress bar and cues the video. Without an id, the bar stays visible. Full screen is
 * requested right after setup.
 */
package com.pelvotia.AnimeRoulette

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class RandomTrailerActivity : AppCompatActivity() {

    private lateinit var youtubePlayer : YouTubePlayerView
    lateinit var prgBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_random_trailer)


        youtubePlayer = findViewById(R.id.youtube_player_view)
        lifecycle.addObserver(youtubePlayer)

        prgBar = findViewById(R.id.random_trailer_prg)

        // The !! throws when there are no extras. toString turns a missing key into the text
        // "null", which has no "v" parameter.
        val getLinkTrailer = intent.extras!!.getString("url_trailer").toString()
        // A link with the query ?v=abc gives "abc". A link that carries the id in its path gives
        // null.
        val youtubeID: String? = Uri.parse(getLinkTrailer).getQueryParameter("v")

        youtubePlayer.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                if (youtubeID != null) {
                    prgBar.visibility = View.GONE
                    // Cues the video from 0 seconds without starting playback.
                    youTubePlayer.cueVideo(youtubeID, 0f)
                }
            }
        })

        youtubePlayer.enterFullScreen()
    }

}
