/*
 * Runs the settings screen. It takes the signed-in user from the launching intent, mirrors that
 * user's notify and private flags into prefs and two switches, and lists general and profile
 * actions in two RecyclerViews. Toggling a switch sends one profile update through RestFunctions,
 * and the matching callback class writes the pref and replaces this.user only when the request
 * succeeds. List clicks are routed by comparing the clicked title with localized strings built in
 * onCreate, and each profile action first needs a non-null user. onStart later resets the switches
 * from the stored prefs.
 */
package com.pelvotia.AnimeRoulette

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.LanguageAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Crypto
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.LanguageModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.PasswordRecovery
import com.pelvotia.AnimeRoulette.lingver.Lingver

class Settings : AppCompatActivity() {
    /**
     * Set from the intent in onCreate and replaced after each successful update, by the callback
     * classes or updateUsername. Null means no signed-in user, which disables the switches and all
     * profile actions.
     */
    var user: User? = null

    private lateinit var switch1 : Switch
    private lateinit var switch2 : Switch


    /**
     * Accepts one leading character from the first class (A-Za-z or the given range), then 4 to 20
     * characters from the second class, for a total of 5 to 21 characters. For example, "abcde"
     * passes, "abcd" is too short, and "1abcde" fails on its first character.
     */
    private val USER_NAME_REGEX = "^[A-Za-z\\u0621-\\u064A][\\u0621-\\u064AA-Za-z0-9\\u0660-\\u0669_]{4,20}\$"

    override fun onStart() {
        super.onStart()
        switch1 = findViewById(R.id.switch1)
        switch2 = findViewById(R.id.switch2)

        // The listeners are already attached by now, so if a stored flag differs from the shown
        // state, this assignment fires the listener and sends another update request. Right after
        // onCreate the prefs and switches match, so the first onStart changes nothing.
        switch1.isChecked = Perf(this).getPrefBool("notify")
        switch2.isChecked = Perf(this).getPrefBoolDefaultFalse("isPrivate")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Enables the up arrow that onOptionsItemSelected turns into finish. The !! throws if the
        // theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The launching intent must carry extras or the !! throws. A missing or null "user" entry
        // leaves user null.
        user = intent.extras!!.get("user") as User?

        switch1 = findViewById(R.id.switch1)
        // Looked up here as well because onCreate runs before onStart, and the lateinit fields are
        // used below.
        switch2 = findViewById(R.id.switch2)

        // Without a user, taps cannot toggle either switch. The listeners also check user, so no
        // request is built without one.
        switch2.isClickable = user != null
        switch1.isClickable = user != null

        // Runs before the listeners are attached, so setting isChecked here sends no requests.
        // With a null user both prefs are written false, for example isPrivate=false and
        // notify=false.
        if (user?.isPrivate == true) {
            Perf(this).setPrefBool("isPrivate", true)
            switch2.isChecked = true
        } else {
            Perf(this).setPrefBool("isPrivate", false)
            switch2.isChecked = false
        }


        if (user?.isNotify == true) {
            Perf(this).setPrefBool("notify", true)
            switch1.isChecked = true
        } else {
            Perf(this).setPrefBool("notify", false)
            switch1.isChecked = false
        }

        // Each change sends one "isPrivate" update with "true" or "false". The pref and this.user
        // change only in the callback's success branch, so after a failed request the switch stays
        // flipped while the pref keeps its old value.
        switch2.setOnCheckedChangeListener { buttonView, isChecked ->

            user?.let { safeUser ->
                if (isChecked) {
                    val functions = RestFunctions()
                    functions.updateProfile(safeUser.user_id,safeUser.token,"isPrivate","true",PrivateEnabledCallback(this))
                }
                else {
                    val functions = RestFunctions()
                    functions.updateProfile(safeUser.user_id,safeUser.token,"isPrivate","false", PrivateDisabledCallback(this))
                }
            }
        }


        // Same flow for notifications, under the "isNotify" field, completed by
        // NotifyEnabledCallback or NotifyDisabledCallback.
        switch1.setOnCheckedChangeListener { buttonView, isChecked ->
            user?.let { safeUser ->
                if (isChecked){
                    val functions = RestFunctions()
                    functions.updateProfile(safeUser.user_id,safeUser.token,"isNotify","true",NotifyEnabledCallback(this))
                }
                else {
                    val functions = RestFunctions()
                    functions.updateProfile(safeUser.user_id,safeUser.token,"isNotify","false",NotifyDisabledCallback(this))
                }
            }
        }

        val list: RecyclerView = findViewById(R.id.settings_list)
        // The titles are kept in locals so the click handler can match a clicked item against
        // them.
        val language: String = getString(R.string.Language)
        val about: String = getString(R.string.about)
        val contact: String = getString(R.string.contact)
        val version: String = getString(R.string.version)
        val share: String = getString(R.string.share)
        val website: String = getString(R.string.website)
        val policy: String = getString(R.string.policy)
        val rate: String = getString(R.string.rate)
        val adPreferences: String = getString(R.string.adsPerf)
        var mArrayList = ArrayList<LanguageModel>()
        // The order of adds is the on-screen order; each LanguageModel pairs an icon with a title.
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_translate_24, language))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_info_24, about))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_contact_support_24, contact))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_perm_device_information_24, version))
        mArrayList.add(LanguageModel(R.drawable.ic_share_black_24dp, share))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_web_24, website))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_privacy_tip_24, policy))
        mArrayList.add(LanguageModel(R.drawable.ic_baseline_rate_review_24, rate))

        val adapter = LanguageAdapter(mArrayList)
        val llm = LinearLayoutManager(list.context, LinearLayoutManager.VERTICAL, false)
        list.layoutManager = llm
        list.adapter = adapter
        val divider = DividerItemDecoration(list.context, DividerItemDecoration.VERTICAL)
        val shapeDrawable =
            getDrawable(R.drawable.divder_cards)
        // Both lists share this divider drawable. The !! throws if getDrawable returns null.
        divider.setDrawable(shapeDrawable!!)
        list.addItemDecoration(divider)


        // set item click
        adapter.setOnItemClick { items: LanguageModel ->
            when (items.title) {
                // Branches match titles by string equality, so if two localized titles were equal,
                // the first listed branch would always win. A title with no branch does nothing.
                language -> {
                    startActivity(Intent(this, Language::class.java))
                    // finish removes this screen, so backing out of Language does not return here.
                    finish()
                }
                about -> {
                    Alert().showInfo(this, about, getString(R.string.aboutUs))

                }
                contact -> {
                    Init().sendEmail(this, "App feedback")
                }
                version -> {
                    // Shows the versionName from GetAppVersion, or an empty message when the
                    // package lookup fails.
                    Alert().showInfo(this, version, GetAppVersion(this))
                }

                share -> {
                    Init().share(this)
                }

                website -> {
                    Init().OpenBrowser(this, "https://site.example")
                }

                policy -> {
                    Init().OpenBrowser(this, "https://cdn.site.example/policy.html")
                }

                rate -> {
                    // The market URI needs an installed store app to handle it. If startActivity
                    // throws, the catch opens the https store page for the same package id
                    // instead.
                    try {
                        val uri = Uri.parse("market://details?id=" + this.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(goToMarket)
                    } catch (e: java.lang.Exception) {
                        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(goToMarket)
                    }
                }
            }
        }

        // Profile actions; every click on this list first checks that user is non-null.
        val list2: RecyclerView = findViewById(R.id.settings_profile_list)
        val changeUsername: String = getString(R.string.change_user_name)
        val changePassword: String = getString(R.string.change_password)
        val exportFavorites: String = getString(R.string.downloadcvs)
        val deleteProfile: String = getString(R.string.delete_profile)
        val logout: String = getString(R.string.logout)

        var mArrayList2 = ArrayList<LanguageModel>()
        mArrayList2.add(
            LanguageModel(
                R.drawable.ic_baseline_drive_file_rename_outline_24,
                changeUsername
            )
        )
        mArrayList2.add(
            LanguageModel(
                R.drawable.ic_baseline_password_24,
                changePassword
            )
        )
        mArrayList2.add(
            LanguageModel(
                R.drawable.ic_baseline_cloud_download_24,
                exportFavorites
            )
        )
        mArrayList2.add(
            LanguageModel(
                R.drawable.ic_baseline_delete_outline_24,
                deleteProfile
            )
        )
        mArrayList2.add(
            LanguageModel(
                R.drawable.ic_baseline_logout_24,
                logout
            )
        )

        val adapter2 = LanguageAdapter(mArrayList2)
        val llm2 = LinearLayoutManager(list2.context, LinearLayoutManager.VERTICAL, false)
        list2.layoutManager = llm2
        list2.adapter = adapter2
        val divider2 = DividerItemDecoration(list2.context, DividerItemDecoration.VERTICAL)
        val shapeDrawable2 =
            getDrawable(R.drawable.divder_cards)
        divider2.setDrawable(shapeDrawable2!!)
        list2.addItemDecoration(divider2)


        // set item click
        adapter2.setOnItemClick { items: LanguageModel ->

            if (user != null) {
                when (items.title) {

                    changeUsername -> {
                        val input: EditText = EditText(this)
                        // Pre-fills the dialog field with the current name so it can be edited.
                        input.setText(user!!.username, TextView.BufferType.EDITABLE)


                        val builder = AlertDialog.Builder(this)
                            .setMessage(getString(R.string.username))
                            .setView(input)
                            .setPositiveButton(getString(R.string.update)) { dialogInterface, i ->
                                val updated_username = input.text.toString()
                                // Only a non-empty name that matches USER_NAME_REGEX is sent.
                                // Anything else, for example "abc", shows an invalid-name toast,
                                // and the dialog closes in both cases.
                                if (updated_username.isNotEmpty() && isValidUsername(
                                        updated_username
                                    )
                                ) {
                                    // user is read when the button is pressed, not when the dialog
                                    // was opened.
                                    updateUsername(
                                        user!!.user_id,
                                        user!!.token,
                                        updated_username
                                    )
                                }
                                else if (!this.isFinishing){
                                    Alert().showToasterError(
                                        this,
                                        getString(R.string.error),
                                        getString(R.string.invalid_username)
                                    )
                                }
                            }
                            .setNegativeButton(
                                getString(R.string.goBack),
                                null
                            )
                            .create()
                        builder.show()
                    }

                    changePassword -> {
                        startActivity(Intent(this, PasswordRecovery::class.java))
                    }

                    exportFavorites -> {

                        val time = Perf(this).getPrefInt("time")
                        // Export needs the "time" pref to be exactly 1. Null, 0 or 2 all open
                        // Subscription instead.
                        if (time == null || time != 1) {
                            startActivity(Intent(this, Subscription::class.java))
                        } else {
                            //download user data
                            val encrypted = Crypto.aesEncrypt(user!!.user_id, Init().secret)
                            // The user id goes in encrypted by Crypto.aesEncrypt and the token as
                            // a separate query value. The browser handles the download.
                            Init().OpenBrowser(
                                this,
                                "https://cdn.site.example/gen/export.php?u=$encrypted&m=${user!!.token}"
                            )
                        }


                    }
                    deleteProfile -> {
                        val builder = AlertDialog.Builder(this)
                        // With setCancelable(false), back presses and outside taps leave the
                        // dialog open; only Yes or No closes it.
                        builder
                            .setMessage(getString(R.string.delete_acc))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes)) { dialog, id ->
                                finish()
                                // finish only schedules the close, so the pref clearing and
                                // browser launch below still run. overridePendingTransition(0, 0)
                                // drops the exit animation.
                                overridePendingTransition(0, 0);
                                Perf(this).clearPref("user")
                                // The "user" pref is already cleared at this point. Deletion is
                                // requested through the opened page, which receives the token and
                                // the current Lingver language.
                                Init().OpenBrowser(
                                    this,
                                    "https://cdn.site.example/anr/delete?u=${user!!.token}&lang=${
                                        Lingver.getInstance().getLanguage()}"
                                )
                            }
                            .setNegativeButton(getString(R.string.no)) { dialog, id ->
                                dialog.dismiss()
                            }
                        val alert = builder.create()
                        alert.show()
                    }
                    logout -> {
                        // Same close-then-continue order as delete: after finish, the "user" pref
                        // is cleared and MainActivity is started.
                        finish()
                        overridePendingTransition(0, 0);
                        Perf(this).clearPref("user")
                        startActivity(Intent(this, MainActivity::class.java))

                    }
                }
            }else{
                // Without a user, every profile action only shows a login prompt.
                if (!this.isFinishing) Alert().showInfo(this, getString(R.string.Login), getString(R.string.pleaseLogin))
            }
        }


    }

    /**
     * On success the screen's user and the "user" pref are replaced by a copy with the new name and
     * other fields from the current user. A true or null error shows an error toast unless finishing.
     */
    private fun updateUsername(
        user_id: String,
        token: String,
        updated_username: String
    ) {
        val functions = RestFunctions()
        functions.updateProfile(
            user_id,
            token,
            "username",
            updated_username
        ) { error ->
            if (error == false) {
                // Built from this.user when the reply arrives, so user must still be non-null
                // then. The copy is assigned to user before it is saved under "user".
                val NewUser = User(
                    user!!.user_id,
                    updated_username,
                    user!!.token,
                    user!!.image,
                    user!!.favCount,
                    user!!.sugCount,
                    user!!.isPrivate,
                    user!!.isNotify,
                    user!!.tag
                ).also { user = it }
                Perf(this).setPrefObj("user", NewUser)
                if (!this.isFinishing) Alert().showToasterSucessNoRefresh(this, getString(R.string.done),"")
            }else{
                if (!this.isFinishing) Alert().showToasterError(this, getString(R.string.error), getString(R.string.unknownError))
            }
        }
    }


    // Method to get the app version name
    fun GetAppVersion(context: Context): String {
        // Stays empty when getPackageInfo throws NameNotFoundException, so callers get "" rather
        // than an exception.
        var versionName = ""
        try {
            versionName = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Handles the up arrow enabled in onCreate by closing the screen. Other items fall
            // through to the default handling.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun isValidUsername(userName: String): Boolean {
        // matches requires the whole string to fit the pattern, and the pattern is compiled again
        // on each call.
        return userName.matches(USER_NAME_REGEX.toRegex())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }
}
