/*
 * Shows the splash layout, then after 500 ms on the main looper opens Language on a first start or
 * MainActivity otherwise. It finishes itself either way, so back does not return to the splash.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.pelvotia.AnimeRoulette.Classes.Perf

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //Implement a Handler, postDelayed Runnable, and pass in the duration seen below
        Handler(Looper.getMainLooper()).postDelayed({
            // Only a stored true counts as a first start. The flag is cleared before leaving, so
            // later starts go to MainActivity, as does any value other than true.
            if(Perf(this).getPrefBool("first_starts") == true){
                Perf(this).setPrefBool("first_starts", false)
                val mainIntent = Intent(this, Language::class.java)
                startActivity(mainIntent)
                finish()
            }else{
                val mainIntent = Intent(this, MainActivity::class.java)
                startActivity(mainIntent)
                finish()
            }
        }, 500)
    }
}
