/*
 * Shows a list of premium feature rows and sells one yearly subscription through Google Play
 * Billing. onCreate fills the list, builds the billing client and connects. Once setup succeeds,
 * the product details are queried, and the price text and button are filled on the main thread.
 * The button then launches the purchase flow with the first loaded product and its first offer.
 * Purchases reported by the billing listener, or found again in onResume, go through
 * verifySubPurchase, which acknowledges PURCHASED ones, stores a preference and restarts into
 * MainActivity.
 */
package com.pelvotia.AnimeRoulette

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelvotia.AnimeRoulette.Classes.Adapters.PremiumAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.PermiumModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.google.common.collect.ImmutableList

class Subscription : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * Rows shown by PremiumAdapter; the adapter holds this same list, so rows added here appear
     * after notifyDataSetChanged.
     */
    private val services: ArrayList<PermiumModel> = ArrayList()
    private lateinit var billingClient : BillingClient
    private lateinit var mAdapter: PremiumAdapter
    private lateinit var prg:ProgressBar
    private lateinit var handler: Handler
    /**
     * Shared between the product query callback that fills it and the subscribe button that reads
     * its first element.
     */
    private lateinit var productDetailsList: ArrayList<ProductDetails>
    private lateinit var pricingText:TextView
    private lateinit var subBtn:Button
    private lateinit var tinyDB: Perf


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        val premiumContentRecycler = findViewById<RecyclerView>(R.id.premium_content_recycler)
        productDetailsList = ArrayList()
        subBtn = findViewById(R.id.subBtn)
        tinyDB = Perf(this@Subscription)
        mAdapter = PremiumAdapter(services)
        prg = findViewById(R.id.premPrg)
        pricingText = findViewById(R.id.premium_title_sub)

        with(premiumContentRecycler) {
            layoutManager = LinearLayoutManager(premiumContentRecycler.context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }

        val dividerItemDecoration = DividerItemDecoration(
            premiumContentRecycler.context, DividerItemDecoration.VERTICAL
        )

        // The drawable result is force-unwrapped, so a missing divider resource throws here during
        // onCreate.
        val divider: Drawable? = getDrawable(R.drawable.divder_cards)
        dividerItemDecoration.setDrawable(divider!!)
        premiumContentRecycler.addItemDecoration(dividerItemDecoration)

        // The list is filled before billing starts, so the rows render while the product query is
        // still in flight.
        addPremium()
        InitBilling()
        // For a user Init reports as premium, the button text and headings change, but the button
        // still launches the same purchase flow.
        if (Init().isPremium(this@Subscription)) {
            subBtn.text = getString(R.string.manage_sub)
            pricingText.visibility = View.GONE
            findViewById<TextView>(R.id.premium_title).text = getString(R.string.already_subs)
            findViewById<TextView>(R.id.prem_warning).visibility = View.INVISIBLE
        }

        subBtn.setOnClickListener {
            // Reads index 0, which only exists after the product query callback has added the
            // results.
            launchPurchaseFlow(productDetailsList[0])
        }
    }

    /**
     * Adds four fixed feature rows, each with a localized title and description, a boolean flag
     * and a FAQ link built from the current Lingver language.
     */
    private fun addPremium() {
        services.add(
            PermiumModel(
                getString(R.string.no_ads_prem),
                getString(R.string.no_ads_desc),
                false,
                "https:/faq-host.example/faq.php?lang=" + Lingver.getInstance().getLanguage()
            )
        )
        services.add(
            PermiumModel(
                getString(R.string.advance_filters_prem),
                getString(R.string.advance_filters_desc),
                true,
                "https:/faq-host.example/faq.php?lang=" + Lingver.getInstance().getLanguage()
            )
        )
        services.add(
            PermiumModel(
                getString(R.string.export_to_cvs_prem),
                getString(R.string.export_to_cvs_prem_desc),
                true,
                "https:/faq-host.example/faq.php?lang=" + Lingver.getInstance().getLanguage()
            )
        )
        services.add(
            PermiumModel(
                getString(R.string.premium_badge_m),
                getString(R.string.premium_badge_m_desc),
                true,
                "https:/faq-host.example/faq.php?lang=" + Lingver.getInstance().getLanguage()
            )
        )
        // Needed because the adapter was created with the empty list before these rows were added.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The listener set on the builder is what the client reports purchase updates to. It forwards
     * each purchase only when the result code is OK and the list is non-null.
     */
    private fun InitBilling(){
         billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(PurchasesUpdatedListener { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (purchase in list) {
                        verifySubPurchase(purchase)
                    }
                }
            }).build()
        establishConnection()
    }

    private fun establishConnection() {
        // Connection is asynchronous; showProducts runs only from this callback, so product
        // details are never queried on a client that failed setup.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProducts()
                } else {
                    prg.visibility = View.GONE
                    // On any non-OK setup result, the spinner is hidden and an info toast is
                    // shown, leaving the button without a product.
                    Alert().showToasterInfo(this@Subscription,getString(R.string.information),getString(R.string.billing_unsupported))
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reconnects immediately on every disconnect, with no retry limit or delay.
                establishConnection()
            }
        })
    }

    /**
     * Queries exactly one subscription product. The callback's result code is ignored, and only
     * emptiness of the returned list decides the branch.
     */
    private fun showProducts() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("animeroll_year")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
        ) { _, prodDetailsList ->
            productDetailsList.clear()
            when (prodDetailsList.isEmpty()) {
                false -> {
                    // The billing callback may arrive off the main thread, so the view updates are
                    // posted to the main looper, here after 500 ms.
                    Handler(Looper.getMainLooper()).postDelayed({

                        // Builds text such as "<formatted price>/<year string>" from the first
                        // pricing phase of the first offer; a product without subscription offers
                        // throws on the force-unwrap.
                        pricingText.text = "${prodDetailsList[0]
                            .subscriptionOfferDetails!![0]
                            .pricingPhases.pricingPhaseList[0].formattedPrice}/${getString(R.string.year)}"
                        productDetailsList.addAll(prodDetailsList)
                        subBtn.visibility = View.VISIBLE
                        prg.visibility = View.GONE
                    }, 500)
                }
                else -> {
                    // An empty product list only shows a generic error toast and hides the
                    // spinner.
                    Handler(Looper.getMainLooper()).postDelayed({
                            Toast.makeText(
                                this@Subscription,
                                getString(R.string.unknownError),
                                Toast.LENGTH_SHORT
                            ).show()

                        prg.visibility = View.GONE
                    }, 500)
                }
            }
        }
    }

    /**
     * Uses the first offer's token, matching the offer whose price was shown in pricingText.
     */
    private fun launchPurchaseFlow(productDetails: ProductDetails) {
        val products: MutableList<String> = ArrayList()
        products.add("animeroll_year")

        val productDetailsParamsList = ImmutableList.of(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The result is reported asynchronously to the billing client's purchase listener, not
        // returned here.
        billingClient.launchBillingFlow(this@Subscription, billingFlowParams)
    }

    /**
     * Applies the same OK and non-null check as the builder listener, then passes each purchase to
     * verifySubPurchase.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null ) {
            for (purchase in purchases) {
                verifySubPurchase(purchase)
            }
        }
    }

    /**
     * Acknowledges one purchase and, on success, switches the app into its post-purchase state.
     */
    private fun verifySubPurchase(purchases: Purchase) {
        // Pending or unspecified purchases are skipped here and are not acknowledged.
        if (purchases.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchases.purchaseToken)
            .build()
        // Acknowledging is asynchronous; the activity changes only after an OK result, so a failed
        // acknowledgement leaves the screen unchanged.
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Posts to the main looper because the acknowledgement callback is not guaranteed
                // to run on the UI thread.
                Handler(Looper.getMainLooper()).postDelayed({
                        Toast.makeText(
                            this@Subscription,
                            getString(R.string.premium_activated),
                            Toast.LENGTH_SHORT
                        ).show()

                    subBtn.visibility = View.GONE
                    prg.visibility = View.VISIBLE
                    // Stores 1 under the key "time" through Perf before leaving the screen.
                    tinyDB.setPrefInt("time",1)
                    startActivity(Intent(this@Subscription, MainActivity::class.java))
                    // Finishes this activity and every activity below it in the same affinity, so
                    // MainActivity starts as the only screen.
                    finishAffinity()
                }, 100)
            }
        }
    }

    /**
     * Runs after onCreate, so billingClient is already built. The query re-checks owned
     * subscriptions each time the screen returns, for example after the purchase dialog closes.
     */
    override fun onResume() {
        super.onResume()
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Acknowledge purchased subscriptions that were not acknowledged yet
                for (purchase in list) {
                    // Only unacknowledged purchases in this state are passed on, so purchases that
                    // are already acknowledged never trigger the restart again.
                    if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                        verifySubPurchase(purchase)
                    }
                }
            }
        }
    }
}
