/*
 * Hosts the app's screens by swapping fragments into one container, driven by the expandable
 * bottom bar and the top options menu. In onCreate it refreshes the subscription flag, registers
 * for push messages, loads the roulette screen and wires navigation. It then checks the stored
 * user, checks connectivity, pings the server, asks for notification permission and installs the
 * double-press exit handler. The cached user and the stored premium state are read from the
 * preference store (Perf) by several methods. Billing and server results arrive later through
 * callbacks, so their effects on stored state are not in place when onCreate returns.
 */
package com.pelvotia.AnimeRoulette

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Classes.WebViewLocaleHelper
import com.pelvotia.AnimeRoulette.Fragments.ClubFragment
import com.pelvotia.AnimeRoulette.Fragments.Discover.Characters
import com.pelvotia.AnimeRoulette.Fragments.Discover.Main
import com.pelvotia.AnimeRoulette.Fragments.New
import com.pelvotia.AnimeRoulette.Fragments.Notifications
import com.pelvotia.AnimeRoulette.Fragments.Roulette.Roulette
import com.pelvotia.AnimeRoulette.Fragments.Search
import com.pelvotia.AnimeRoulette.Fragments.VideoRolls
import com.pelvotia.AnimeRoulette.Fragments.advanceTools
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Fragments.ProfileInfo
import com.pelvotia.AnimeRoulette.User.Login
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.User.Profile
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

import github.com.st235.lib_expandablebottombar.ExpandableBottomBar
import github.com.st235.lib_expandablebottombar.Notification

import java.io.Serializable
import java.util.Locale

class MainActivity : AppCompatActivity(),
    Main.OnFragmentInteractionListener,
    Roulette.OnFragmentInteractionListener,
    New.OnFragmentInteractionListener,
    Search.OnFragmentInteractionListener,
    ProfileInfo.OnFragmentInteractionListener{
    /**
     * Length in milliseconds of the window in which a second back press exits.
     */
    private val TIME_INTERVAL = 2000
    /**
     * User restored from the "user" preference; it is null when nobody is logged in, and the menu
     * handlers branch on that.
     */
    var user: User? = null
    private var doubleBackToExitPressedOnce = false
    private var isredirected = false
    private var counter = 0
    private var mSnackbar: Snackbar? = null
    /**
     * Assigned in onCreate before Nav() and before the badge lookup, which both dereference it.
     */
    lateinit var buttomNav: ExpandableBottomBar
    private var mBackPressed: Long = 0
    private var isbadgeShown = false
    private lateinit var billingClient: BillingClient
    lateinit var curFragment:Fragment
    /**
     * Badge attached to the social bottom-bar item; it is shown in onCreate and cleared when that
     * item is selected.
     */
    private lateinit var notification: Notification


    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate, so the single badge display in onCreate has already seen
        // this flag as false on first launch.
        isbadgeShown = true
        user = Perf(this).getPrefObj("user")
        val bundle: Bundle? = this.intent.extras
        val message = bundle?.getString("redirect")

        // The isredirected flag makes the "chars" redirect run once per activity instance, even
        // though the intent extra persists across resumes.
        if(message != null && !isredirected && message == "chars")
        {
            isredirected = true
            val rlplus = buttomNav.findViewById<View>(R.id.anrplus_icon)
            // performClick returns true only if a click listener handled it; Characters then
            // replaces the fragment that the bar's own listener loaded for that item.
            val res = rlplus.performClick()
            if(res) {
                LoadFragment(Characters())
            }
        }
    }

    override fun onStart() {
        super.onStart()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebViewLocaleHelper(this).implementWorkaround()
        setContentView(R.layout.activity_main)
        // Runs first so the asynchronous billing query can start before the premium check in
        // updateUserBadge reads stored state.
        checkSubscription()

        registerFCMToken()

        buttomNav = findViewById(R.id.bottom_navigation)
        LoadFragment(com.pelvotia.AnimeRoulette.Fragments.Roulette.Main())
        Nav()
        notification = buttomNav.menu.findItemById(R.id.social).notification()
        showBadgeCount(notification)

        user = Perf(this).getPrefObj("user")
        // A stored user with a null or empty token is treated as invalid: the preference is
        // cleared and the activity relaunches itself with the same intent.
        if(user != null && (user?.token == null || user?.token?.isEmpty() == true)){
            Perf(this).clearPref("user")

            finish()
            startActivity(intent)
        }
        updateUserBadge(user)


        if(!isNetworkAvailable(this)){
            Alert().connectionError(this,getString(R.string.error),getString(R.string.noConnection))
        }

        pingSever()

        notificationPermission(this)
        onBack()
    }

    /**
     * The token arrives asynchronously and is stored under FCM_TOKEN only if the task succeeded.
     */
    private fun registerFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Perf(this)
                    .setPrefString("FCM_TOKEN", task.result.toString())
            }
        }

        // With the AOD preference on, exactly one of the two topics stays subscribed, chosen by
        // the current language. With it off, only the topic for the current language is
        // unsubscribed. Comparing with true also covers a null preference.
        if (Perf(this).getPrefBool("AOD") == true) {
            if (Lingver.getInstance().getLanguage() == "ar") {
                FirebaseMessaging.getInstance().subscribeToTopic("AOD_ar")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("AOD")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("AOD")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("AOD_ar")
            }
        } else if (Lingver.getInstance().getLanguage() == "ar") {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AOD_ar")
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AOD")
        }
    }


    private fun getRandomBadge():String{
        // The range is inclusive, so the badge text is one of "1" through "10".
        return (1..10).random().toString()
    }

    private fun showBadgeCount(notify: Notification) {
        // The flag limits the badge to a single display.
        if(!isbadgeShown){
            notify.show()
            notify.show(getRandomBadge())
            isbadgeShown = true
        }
    }

    private fun pingSever(){
        RestFunctions().checkServerStatus{
            // A null result from the status check counts as the server being unreachable. The
            // alert is skipped when the device is offline, since onCreate already reported that
            // case, and while the activity is finishing.
            if(it == null)
                if(isNetworkAvailable(this) && !isFinishing)
                Alert().connectionError(this,getString(R.string.error),getString(R.string.noConnection))
        }
    }

    /**
     * Keeps the user's tag in line with the premium state. A premium user with no tag gets "VIP",
     * and a tagged user who is not premium gets an empty tag. The change is saved locally first
     * and then sent to the server. A null user matches neither branch.
     */
    private fun updateUserBadge(u: User?){
        if(u != null && (u.tag == null || u.tag?.isEmpty() == true) && Init().isPremium(this)) {
            u.tag = "VIP"
            Perf(this).setPrefObj("user",u)
            RestFunctions().updateProfile(u.user_id, u.token, "addTag", "VIP") {
                // The success toast is shown only when the callback value is false.
                if (it == false) {
                    Alert().showToasterSucess(this,
                        getString(R.string.success),
                        getString(R.string.premium_badge)
                    )
                }
            }
        }
        else if(u?.tag != null && u.tag!!.isNotEmpty() && !Init().isPremium(this)){
            u.tag = ""
            Perf(this).setPrefObj("user",u)
            RestFunctions().updateProfile(u.user_id, u.token, "addTag", "") {

            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.top_bar, menu)
        menu.findItem(R.id.notification_icon) // locate MenuItem with the ID
            .actionView

        // Returning true makes the inflated top bar menu visible.
        return true
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On Q and later only cellular, Wi-Fi or Ethernet transports count as connected; any other
        // transport, or no active network, falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(TRANSPORT_CELLULAR)) {
                    return true
                } else if (networkCapabilities.hasTransport(TRANSPORT_WIFI)) {
                    return true
                } else if (networkCapabilities.hasTransport(TRANSPORT_ETHERNET)) {
                    return true
                }
            }
        } else {
            // Older releases use the legacy network info and require it to report connected.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.login_icon -> {
                // Both branches finish this activity after the new screen starts, and the zero
                // transition removes the animation. Profile receives the non-null user as a
                // Serializable extra.
                if(user == null) {
                    val intent = Intent(applicationContext, Login::class.java)

                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    finish()
                }
                else{
                    val intent = Intent(applicationContext, Profile::class.java)
                    intent.putExtra("user",user as Serializable)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    finish()
                }
                true
            }
            R.id.search_icon ->{
                LoadFragment(Search())
                true
            }
            R.id.notification_icon ->{
                LoadFragment(Notifications())
                true
            }
            R.id.settings_icon ->{
               val settings = Intent(this, Settings::class.java)
                // Settings may receive a null user, and this activity stays on the stack
                // underneath it.
                settings.putExtra("user", user as Serializable?)
                startActivity(settings)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    private fun LoadFragment(fragment: Fragment?) {
        if (fragment != null) {
            // Replace without addToBackStack, so back-stack entries never build up from this
            // method and the exit logic in onBack sees a count of zero. commitAllowingStateLoss
            // lets a commit made after state saving go through instead of throwing, though that
            // change can be lost if the activity is restored.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container,fragment)
                .commitAllowingStateLoss()
        }
    }



    private fun Nav(){
        buttomNav.setOnItemSelectedListener { view, menuItem, b ->
            when(menuItem.id){
                R.id.tv_icon -> LoadFragment(Main())
                R.id.roulette_icon -> LoadFragment(com.pelvotia.AnimeRoulette.Fragments.Roulette.Main())
                R.id.rolls_icon ->LoadFragment(VideoRolls())
                R.id.anrplus_icon ->LoadFragment(advanceTools())
                R.id.social ->{
                    LoadFragment(ClubFragment())
                    // Opening the social screen removes its badge.
                    notification.clear()
                }
                else -> {}


            }

        }

        // Only the advanced-tools item reloads its fragment when selected again; reselecting any
        // other item does nothing.
        buttomNav.setOnItemReselectedListener { view, mentuItem, b ->
            when(mentuItem.id){
                R.id.anrplus_icon -> LoadFragment(advanceTools())
            }

        }
    }



    fun onBack(){
        // A second back press within TIME_INTERVAL closes the activity
        onBackPressed(this, true) {
            // Example: a first press at time T shows the snackbar and stores T. A press at T+1500
            // satisfies T+2000 > T+1500 and finishes. A press at T+2500 fails the test, shows the
            // snackbar again and restarts the window. Any back-stack entry also blocks finishing.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()
                && this@MainActivity.supportFragmentManager.backStackEntryCount == 0) {
                finish()
            }
            else {
                val snackbar = Snackbar
                    .make(window.decorView.findViewById(android.R.id.content), getString(R.string.back), Snackbar.LENGTH_SHORT)
                snackbar.show()
            }


            // Updated on every press, so each press starts a new two-second window.
            mBackPressed = System.currentTimeMillis()

        }
    }

    private fun getLocaleCompat(config: Configuration): Locale {
        // From N onward the primary locale is the first entry of the locale list; earlier releases
        // expose a single locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales[0] else config.locale
    }

    override fun onFragmentInteraction(uri: Uri) {
        //you can leave it empty
    }
    fun checkSubscription(){

        val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
            }

        // The purchase-update listener is empty, so only the query below affects stored state.
        val client = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        billingClient = client

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    // The "time" preference becomes 1 if any subscription is in the PURCHASED
                    // state, which excludes pending ones, and 0 otherwise. A failed setup or query
                    // leaves the preference unchanged.
                    client.queryPurchasesAsync(params) { billingResult, list ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (list.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                                Perf(this@MainActivity).setPrefInt("time", 1)
                            } else {
                                Perf(this@MainActivity).setPrefInt("time", 0)
                            }
                        }
                    }
                }
            }
            // A dropped connection is not retried, so the flag keeps its last value until the next
            // onCreate.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun notificationPermission(context: Context?)
    {

        // Notification permission is requested only on Android 13 and later.
        // registerForActivityResult must run before the activity is started, which is why this is
        // called from onCreate. The grant result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val requestPermissionLauncher = (context as AppCompatActivity?)?.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean? ->
            }!!

            if (context?.let {
                    ContextCompat.checkSelfPermission(
                        it, Manifest.permission.POST_NOTIFICATIONS)
                } != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        }

    /**
     * The callback is bound to the activity as lifecycle owner, so it is removed when the activity
     * is destroyed; isEnabled decides whether it intercepts back presses at all.
     */
    fun onBackPressed(
        activity: AppCompatActivity,
        isEnabled: Boolean,
        callback: () -> Unit
    ) {
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(isEnabled) {
            override fun handleOnBackPressed() {
                callback()
            }
        })
    }
}
