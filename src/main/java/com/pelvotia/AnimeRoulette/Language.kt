/*
 * Shows a list of languages and switches the app locale through Lingver when one is tapped, then
 * restarts the app from MainActivity so the new locale applies. addLanguages fills the list before
 * the adapter is built. The adapter's click callback maps the tapped title to a language and
 * country pair. Back presses go through a callback registered on the dispatcher.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.LanguageAdapter
import com.pelvotia.AnimeRoulette.Classes.Models.LanguageModel
import com.pelvotia.AnimeRoulette.lingver.Lingver

class Language : AppCompatActivity() {
    private lateinit var languagesAdapater: LanguageAdapter
    /**
     * Filled only by addLanguages in onCreate, in the order English, Arabic, Portuguese, which is
     * also the on-screen order.
     */
    private val languagesList = ArrayList<LanguageModel>()
    private var value: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        addLanguages();

        val languagesRecycler: RecyclerView = findViewById(R.id.languages_recycler)
        languagesAdapater = LanguageAdapter(languagesList)
        languagesRecycler.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        languagesRecycler.adapter = languagesAdapater
        val dividerItemDir = DividerItemDecoration(languagesRecycler.context, LinearLayoutManager.VERTICAL)
        val dividerCustom = getDrawable(R.drawable.divder_cards)!!
        dividerItemDir.setDrawable(dividerCustom)

        languagesRecycler.addItemDecoration(dividerItemDir)

        // Matching is by display title, so each string here must equal the title set in
        // addLanguages exactly; a title with no branch does nothing.
        languagesAdapater.setOnItemClick {
           when(it.title){
               "English"->{
                   setNewLocale("en", "US")
               }
               "Português"-> {
                   setNewLocale("pt", "PT")
               }
               "العربية"-> {
                   setNewLocale("ar", "AR")
               }
           }
        }

        // The callback is enabled from the start, so back always just closes this screen and
        // leaves the locale as it was.
        onBackPressed(true) {
            finish()
        }


    }

    private fun addLanguages() {
        languagesList.add(
            LanguageModel(
                R.drawable.ic_united_states_svgrepo_com,
                "English"
            )
        )
        languagesList.add(
            LanguageModel(
                R.drawable.ic_saudi_arabia_svgrepo_com,
                "العربية"
            )
        )
        languagesList.add(
            LanguageModel(
                R.drawable.ic_brazil_svgrepo_com,
                "Português"
            )
        )
    }

    /**
     * Registering with this activity as lifecycle owner ties the callback to it, so the dispatcher
     * drops it when the activity is destroyed.
     */
    fun AppCompatActivity.onBackPressed(isEnabled: Boolean, callback: () -> Unit) {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(isEnabled) {
            override fun handleOnBackPressed() = callback()
        })
    }

    private fun setNewLocale(language: String, country: String) {
        Lingver.getInstance().setLocale(this, language, country)
        // The restart comes after the locale is stored so that the screens created next pick it
        // up.
        restart()
    }

    /**
     * Clears any chosen locale so the app uses the device setting, then restarts the same way as
     * setNewLocale.
     */
    private fun followSystemLocale() {
        Lingver.getInstance().setFollowSystemLocale(this)
        restart()
    }

    private fun restart() {
        finish()
        startActivity(Intent(this, MainActivity::class.java))
        // finishAffinity also finishes the activities below this one in the task, so screens built
        // under the old locale do not stay on the back stack.
        finishAffinity()
    }
}
