/*
 * Sets up a Play Billing connection when the view is created and lets five buy buttons each start
 * a purchase flow for a product id built from a price level. When a paid purchase arrives, it is
 * consumed and the activity-scoped view model is told to count one more gift. The view model's
 * count is observed and drives the display: a hint at zero, otherwise one gift item per purchase.
 * The billing client is state shared by buy and the purchase listener, and both skip their work
 * while it is still null, before onViewCreated builds it.
 */
package com.daldario.stressdiary.ui.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.google.android.flexbox.FlexboxLayout
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Lets the user buy gifts through in-app billing
class GiftFragment : Fragment() {
    /**
     * Null until onViewCreated builds it; every use goes through ?. so calls made earlier do
     * nothing.
     */
    var billingClient: BillingClient? = null

    private val giftViewModel: GiftViewModel by activityViewModels()
    /**
     * Receives the results of flows started in buy; a non-OK batch result such as a user cancel
     * drops every purchase in it, and consuming each paid one lets the same product be bought
     * again.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { responseCode, purchases ->
        // setup listener for on-going purchase updates
        if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
            return@PurchasesUpdatedListener
        }
        purchases?.forEach {
            // Pending purchases are not paid yet and must not be consumed or credited
            if (it.purchaseState != Purchase.PurchaseState.PURCHASED) {
                return@forEach
            }
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(it.purchaseToken)
                .build()

            // The count only rises inside this callback, so a purchase whose consume fails is not
            // credited here.
            billingClient?.consumeAsync(consumeParams) { result, _ ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    giftViewModel.purchaseItem() // Increase purchase memory
                    Analytics.logFirebaseEvent("Purchase complete")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Rebuilds the gift row from the count alone: removeAllViews runs before re-adding, so a count
     * of 3 always yields exactly three items however often the observer fires, and a negative
     * count gives the empty range 1..-1, leaving a visible but empty row.
     */
    private fun updateGifts(itemPurchased: Int) {
        // Without gifts only the hint is shown; otherwise one gift item per purchase
        if (itemPurchased == 0) {
            requireView().findViewById<TextView>(R.id.gift_bought_hint).visibility = View.VISIBLE
            requireView().findViewById<FlexboxLayout>(R.id.gift_bought).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.gift_bought_hint).visibility = View.GONE
            requireView().findViewById<FlexboxLayout>(R.id.gift_bought).visibility = View.VISIBLE

            requireView().findViewById<FlexboxLayout>(R.id.gift_bought).removeAllViews()

            for (i in 1..itemPurchased) {
                // Passing the row as parent with attachToRoot false gives the item the flexbox
                // layout params, while addView below does the actual attaching.
                val view = layoutInflater.inflate(
                    R.layout.gift_item,
                    requireView().findViewById(R.id.gift_bought), false
                )
                requireView().findViewById<FlexboxLayout>(R.id.gift_bought).addView(view)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gift, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In-app purchase
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()

        // startConnection returns at once and reports through these callbacks, neither of which
        // does anything, so a buy tap before setup completes reaches a client that is not yet
        // connected.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Nothing to do once connected
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        // Open the help page about gifts
        requireView().findViewById<TextView>(R.id.gift_more).setOnClickListener {
            // The help destination gets "gift" as its first argument and null as its second.
            findNavController().navigateSafe(
                GiftFragmentDirections.actionNavigationGiftToNavigationHelp(
                    "gift", null
                )
            )
        }

        // Buy buttons, one per price level
        requireView().findViewById<ImageView>(R.id.gift_buy_1).setOnClickListener {
            buy(1)
        }

        requireView().findViewById<ImageView>(R.id.gift_buy_2).setOnClickListener {
            buy(2)
        }

        requireView().findViewById<ImageView>(R.id.gift_buy_3).setOnClickListener {
            buy(3)
        }

        requireView().findViewById<ImageView>(R.id.gift_buy_4).setOnClickListener {
            buy(4)
        }

        requireView().findViewById<ImageView>(R.id.gift_buy_5).setOnClickListener {
            buy(5)
        }

        // Bound to viewLifecycleOwner so updateGifts, which relies on requireView, only runs while
        // this view exists.
        giftViewModel.itemPurchased.observe(viewLifecycleOwner, { updateGifts(it) })
    }

    /**
     * Looks up the in-app product "gift_" plus price (price 3 gives "gift_3") off the main thread,
     * then launches the billing flow back on Main. An empty result list throws into the toast
     * handler. A null list instead leaves skuDetails null and the call ends silently.
     */
    fun buy(price: Int) {
        // Android in app purchase
        billingClient?.let { cl ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val purchaseName = arrayListOf("gift_$price")
                    val skuDetailsList = SkuDetailsParams.newBuilder()
                    skuDetailsList.setSkusList(purchaseName)
                        .setType(BillingClient.SkuType.INAPP)

                    val skuListeners =
                        withContext(Dispatchers.IO) {
                            cl.querySkuDetails(skuDetailsList.build())
                        }

                    if (skuListeners.skuDetailsList?.size == 0) {
                        throw Exception("Purchase item not found")
                    }

                    val skuDetails = skuListeners.skuDetailsList?.get(0)

                    if (skuDetails != null) {
                        val billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()

                        val responseCode =
                            cl.launchBillingFlow(requireActivity(), billingFlowParams)

                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                            // The purchase itself is handled by purchaseUpdateListener
                        }
                        // Logged once launchBillingFlow returns, whatever its response code, so
                        // this event marks a started attempt; completed purchases are logged
                        // separately in purchaseUpdateListener.
                        Analytics.logFirebaseEvent("purchase", "price", price.toString())

                    }
                } catch (e: Exception) {
                    // Catches every failure in the block, including the not-found case, and shows
                    // its localized message.
                    Common.showToastMessage(requireActivity(), "Error: ${e.localizedMessage}")
                }
            }
        }
    }
}
