/*
 * Tests the gift screen's purchase path. openGift reaches the screen from the settings tab, gifts
 * counts the bought-gift icons, and todaysGoodActions reads today's habit row from the repository.
 * The first test taps every buy button and expects the item-not-found toast each time, with
 * nothing granted. The second test swaps in ConsumingClient and calls the fragment's private
 * purchase listener by reflection. It checks that only an OK, purchased and successfully consumed
 * purchase raises the stored count and the icons.
 */
package com.daldario.stressdiary.ui.gift

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.openTab
import com.daldario.stressdiary.page
import com.daldario.stressdiary.screen
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.waitFor
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GiftTest {
    private fun MainActivity.view(id: Int): View = page().findViewById(id)
    private fun MainActivity.openGift() {
        openTab(R.id.navigation_settings)
        tap(view(R.id.menu_gift))
        assertEquals(R.id.navigation_gift, destination())
    }
    /**
     * A hidden container counts as no gifts, whatever children it holds.
     */
    private fun MainActivity.gifts() = (view(R.id.gift_bought) as FlexboxLayout).let { if (it.visibility == View.VISIBLE) it.childCount else 0 }
    /**
     * Looks up today's habit row by startOfDay; null means no row exists for today.
     */
    private fun MainActivity.todaysGoodActions() = runBlocking { Repository.getActionsByDayValue(this@todaysGoodActions, MainActivity.startOfDay()) }?.goodActions

    @Test
    fun aBuyTapShowsTheErrorAndGrantsNothing() {
        val activity = startApp()
        activity.openGift()
        assertEquals(View.VISIBLE, activity.view(R.id.gift_bought_hint).visibility)
        // withIndex gives n, so each wait expects exactly n + 1 toasts in total and fails if a tap
        // shows none or shows two.
        for ((n, button) in listOf(R.id.gift_buy_1, R.id.gift_buy_2, R.id.gift_buy_3, R.id.gift_buy_4, R.id.gift_buy_5).withIndex()) {
            activity.view(button).performClick()
            waitFor("error toast ${n + 1}") { ShadowToast.shownToastCount() == n + 1 }
            assertEquals("Error: Purchase item not found",
                ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.custom_toast_text).text.toString())
        }
        // Drains pending main-looper work, so a late grant would show before the checks below.
        ShadowLooper.idleMainLooper()
        // The count is checked in the view model, the preferences, the hint, the icons and today's
        // habits, so no path may grant a gift.
        assertEquals(0, ViewModelProvider(activity)[GiftViewModel::class.java].itemPurchased.value)
        assertEquals(0, Repository.getAppPreferences(activity).getInt("itemPurchased", 0))
        assertEquals(View.VISIBLE, activity.view(R.id.gift_bought_hint).visibility)
        assertEquals(0, activity.gifts())
        assertNull(activity.todaysGoodActions())
    }

    /** Test-only client: a consume of the token "paid" answers OK, any other token fails. */
    private class ConsumingClient : BillingClient() {
        override fun startConnection(listener: BillingClientStateListener) = Unit
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = BillingResult(BillingResponseCode.OK)
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = listener.onConsumeResponse(
            BillingResult(if (params.purchaseToken == "paid") BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
    }

    @Test
    fun onlyAPurchasedAndConsumedGiftIsGrantedAndTheIconsFollowTheCount() {
        val activity = startApp()
        // Two gifts are stored before the screen opens, so the icons must come from the stored
        // preference; commit writes synchronously, before openGift reads it.
        Repository.getAppPreferences(activity).edit().putInt("itemPurchased", 2).commit()
        activity.openGift()
        assertEquals(2, activity.gifts())
        assertEquals(View.GONE, activity.view(R.id.gift_bought_hint).visibility)

        val fragment = activity.screen() as GiftFragment
        // Set after the screen opens, so every later consume goes to ConsumingClient.
        fragment.billingClient = ConsumingClient()
        // The listener is a private field, so it is reached by reflection, and renaming that field
        // breaks this test.
        val listener = GiftFragment::class.java.getDeclaredField("purchaseUpdateListener")
            .apply { isAccessible = true }.get(fragment) as PurchasesUpdatedListener
        val ok = BillingResult(BillingClient.BillingResponseCode.OK)
        val pending = 2 // Purchase.PurchaseState.PENDING
        // Each of these four updates must grant nothing: a BILLING_UNAVAILABLE result, a null
        // purchase list, a pending purchase, and a purchase whose consume fails because its token
        // is not "paid".
        listener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), listOf(Purchase(Purchase.PurchaseState.PURCHASED, "paid")))
        listener.onPurchasesUpdated(ok, null)
        listener.onPurchasesUpdated(ok, listOf(Purchase(pending, "paid")))
        listener.onPurchasesUpdated(ok, listOf(Purchase(Purchase.PurchaseState.PURCHASED, "not consumed")))
        ShadowLooper.idleMainLooper()
        assertEquals(2, activity.gifts())
        assertEquals(2, Repository.getAppPreferences(activity).getInt("itemPurchased", 0))

        // Only this update passes every check: an OK result, the PURCHASED state, and the token
        // "paid", which ConsumingClient consumes with OK. The count goes from 2 to 3.
        listener.onPurchasesUpdated(ok, listOf(Purchase(Purchase.PurchaseState.PURCHASED, "paid")))
        ShadowLooper.idleMainLooper()
        assertEquals(3, activity.gifts())
        assertEquals(3, Repository.getAppPreferences(activity).getInt("itemPurchased", 0))
        // a gift also ticks today's "gift" good habit (index 3)
        waitFor("today's gift habit") { activity.todaysGoodActions() == "00010000" }
    }
}
