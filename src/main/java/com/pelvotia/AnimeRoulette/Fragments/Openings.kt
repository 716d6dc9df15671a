/*
 * Shows a video player screen. onCreateView inflates the layout, binds the player, title,
 * description, refresh control and progress spinner into lateinit fields, and wires
 * pull-to-refresh to reset the screen. showVideo attaches a MediaController, sets the URI with
 * extra HTTP request headers, and registers listeners: on prepare it hides the spinner, starts
 * playback and scales the view to the video's aspect ratio; on completion it restarts playback.
 * The lateinit fields are set only in onCreateView, so showVideo must run after it.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvotia.AnimeRoulette.R
import kotlin.jvm.JvmStatic

class Openings : Fragment() {

    /**
     * Bound in onCreateView; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoView: VideoView
    private lateinit var opTitle: TextView
    private lateinit var opDesc: TextView
    private lateinit var refreshView: SwipeRefreshLayout
    private lateinit var prg: ProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_openings, container, false)
        videoView = view.findViewById(R.id.videoView)
        opTitle = view.findViewById(R.id.op_Title)
        opDesc = view.findViewById(R.id.txtDesc_OP)
        refreshView = view.findViewById(R.id.refresher)
        prg = view.findViewById(R.id.op_Prg)

        // Refresh only resets to the loading state: spinner shown, playback stopped, and the swipe
        // indicator cleared at once because the listener starts no reload.
        refreshView.setOnRefreshListener {
            prg.visibility = View.VISIBLE
            videoView.stopPlayback()
            refreshView.isRefreshing = false
        }
        return view
    }


    private fun showVideo(context: Context, uri: Uri?) {

        val mediaController = MediaController(context)
        mediaController.setAnchorView(videoView)

        val headers: MutableMap<String, String> = HashMap()
        headers["Referer"] = "https://www.reddit.com"
        headers["User-Agent"] =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.131 Safari/537.36"

        videoView.setMediaController(mediaController)
        // The headers are sent with the media request for uri.
        videoView.setVideoURI(uri, headers)

        videoView.visibility = View.VISIBLE
        videoView.requestFocus()
        videoView.setOnPreparedListener { mp ->
            prg.visibility = View.GONE
            videoView.start()
            // Scale the view so the video fills it while keeping its aspect ratio
            val videoRatio = mp.videoWidth / mp.videoHeight.toFloat()
            // Example: a 16:9 video (1.78) in a 1080x1920 view (0.5625) gives scaleX about 3.16,
            // so the view is stretched sideways past its edges; a ratio below 1 stretches it
            // vertically by 1/scaleX instead.
            val screenRatio = videoView.width / videoView.height.toFloat()
            val scaleX = videoRatio / screenRatio
            if (scaleX >= 1f) {
                videoView.scaleX = scaleX
            } else {
                videoView.scaleY = 1f / scaleX
            }
        }
        // Restarting on each completion makes the video loop until stopPlayback is called.
        videoView.setOnCompletionListener {
            videoView.start()
        }
    }



    /**
     * Both parameters are ignored and the argument bundle is left empty.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Openings().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
