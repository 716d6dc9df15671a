/*
 * Shows a web page passed in the "murl" extra inside a WebView, with a Unity banner below it, and
 * turns a download started in that page into an avatar save request. The WebChromeClient drives
 * the progress bar and records the page icon and title into companion fields. Once loading reaches
 * 100, it injects script that reports play and pause of video and audio elements through the
 * JsInterface registered as JSOUT. The download listener sends the URL with a fresh random token
 * to RestFunctions.avatarSaver. It then opens a browser page keyed by that token and the current
 * Lingver language, or shows an error toast.
 */
package com.pelvotia.AnimeRoulette

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.utility.JsInterface
import com.pelvotia.AnimeRoulette.Classes.utility.UnityBannerManager
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.UUID

class AvatarMaker : AppCompatActivity() {
    lateinit var progressBar: LinearProgressIndicator;
    private lateinit var webview: WebView
    private lateinit var myBannerView: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_maker2)

        // Banner
        myBannerView = findViewById(R.id.bannerViewWeb)
        UnityBannerManager().InitBanner(this, myBannerView)

        webview = findViewById(R.id.openingwv)
        // The companion field is shared across instances, so it holds the WebView of the most
        // recently created AvatarMaker.
        wv = webview
        progressBar = findViewById(R.id.progressBar_web1)

        val webSettings: WebSettings? = webview.settings
        webview.webViewClient = mWebViewClient()
        // A missing extras bundle throws here. A missing "murl" key does not throw: the null
        // string becomes the text "null" through toString.
        webview.loadUrl(intent.extras!!.getString("murl").toString())
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.setProgressCompat(newProgress, true)
                if(newProgress == 100)
                    // Runs on every progress report of 100, so each new page load injects it
                    // again. It also re-scans media on every document click, so elements added
                    // later get play and pause handlers.
                    webview.evaluateJavascript("var mediaElement;mediaCheck();document.onclick = function(){    mediaCheck();};function mediaCheck(){    for(var i = 0; i < document.getElementsByTagName('video').length; i++){        var media = document.getElementsByTagName('video')[i];        media.onplay = function(){            mediaElement = media;            JSOUT.mediaAction('true');        };        media.onpause = function(){            mediaElement = media;            JSOUT.mediaAction('false');        };    }    for(var i = 0; i < document.getElementsByTagName('audio').length; i++){        var media = document.getElementsByTagName('audio')[i];        media.addEventListener('play', function (e) {            document.title = e.target.getAttribute('title');            mediaElement = e.target;            JSOUT.mediaAction('true');       }, true);       media.addEventListener('pause', function (e) {            mediaElement = e.target;;            JSOUT.mediaAction('false');        }, true);    }}", null)
            }
            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
                 // img keeps the last icon received; a null icon from the platform throws here.
                 img = icon!!
            }
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                webTitle = title!!
            }
        }
        webSettings!!.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // The name JSOUT must match the object on which the injected script calls mediaAction.
        webview.addJavascriptInterface(JsInterface(this), "JSOUT")
        webSettings.userAgentString = "AnimeRoll /5.X"

        webview.setDownloadListener { url, _, _, _, _ ->
            run {
                progressBar.visibility = View.VISIBLE
                // The same token goes to avatarSaver and into the page opened afterwards, which
                // ties the two requests together.
                val token = UUID.randomUUID().toString()
                val lang = Lingver.getInstance().getLanguage()
                // A non-null result opens the browser page, and a null result shows unknownError.
                // The progress bar is hidden in both branches.
                RestFunctions().avatarSaver(url, token) {
                    if (it != null) {
                        progressBar.visibility = View.INVISIBLE
                        Init().OpenBrowser(this, "https://avatars.example/avatar_gen.php?t=$token&lang=$lang")
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        Toast.makeText(this, R.string.unknownError, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }
    inner class mWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }
    }
    companion object {
        lateinit var wv: WebView
        lateinit var img: Bitmap
        lateinit var webTitle: String
    }
}
