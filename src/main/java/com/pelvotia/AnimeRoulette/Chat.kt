/*
 * Opens the chat page given in the "chatLink" extra in a WebView and shows load progress in a
 * linear indicator. Like AvatarMaker, it registers JsInterface as JSOUT and enables JavaScript and
 * DOM storage. The latest WebView, page icon and title are kept in companion fields that all
 * instances share, so each new Chat replaces the previous values.
 */
package com.pelvotia.AnimeRoulette

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.utility.JsInterface
import com.pelvotia.AnimeRoulette.User.Model.User
import com.google.android.material.progressindicator.LinearProgressIndicator

class Chat : AppCompatActivity() {
    private lateinit var progressBar: LinearProgressIndicator
    private lateinit var webview: WebView
    private fun setCookieVIP(): String {
        return if(Init().isPremium(this)){
            "prem= 1"
        }else{
            ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        webview = findViewById(R.id.chat_wbv)
        wv = webview
        progressBar = findViewById(R.id.progressBar_webChat)

        val webSettings: WebSettings? = webview.settings
        webview.webViewClient = mWebViewClient()
        // A missing extras bundle throws here, while a missing "chatLink" key loads the text
        // "null".
        webview.loadUrl(intent.extras!!.getString("chatLink").toString())
        val user: User? = Init().getSerializable(this, "user", User::class.java)
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.setProgressCompat(newProgress, true)
            }
            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
                // A null icon throws here; otherwise img is overwritten with each icon received.
                img = icon!!
            }
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title throws; webTitle stays unset until the first title arrives, and
                // reading it before then throws.
                webTitle = title!!
            }
        }

        webSettings!!.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webview.addJavascriptInterface(JsInterface(this), "JSOUT")
        // A custom user agent string replaces the WebView default for every request from this
        // page.
        webSettings.userAgentString = "AnimeRoll /7.X"
    }

    inner class mWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }
    }

    /**
     * These lateinit fields belong to Chat alone and are separate from AvatarMaker's fields of the
     * same names.
     */
    companion object {
        lateinit var wv: WebView
        lateinit var img: Bitmap
        lateinit var webTitle: String
    }
}
