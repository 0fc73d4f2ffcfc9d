/*
 * Checks how MainActivity decides between PRO and FREE, and what follows from that choice. It
 * covers billing flows started from the PRO dialog, prices read at setup, purchases found on
 * resume, locked pages, the end of the free period and the answer from the backend. Most tests
 * start free by writing mIsFreePeriod false before launch. Purchases go into the billing client's
 * store through PurchasesForTest, and forgetPurchases empties it after every test so nothing leaks
 * into the next one.
 */
package com.sellarel.pddru

import android.view.View
import backend.ProAccountBackend
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesForTest
import com.sellarel.pddru.Host.dialog
import com.sellarel.pddru.Host.go
import com.sellarel.pddru.Host.prefs
import com.sellarel.pddru.view.page.fine.FinesFragment
import com.sellarel.pddru.viewstate.ViewStateEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import android.os.Bundle

/** Jobs 8-12: PRO dialog, prices and purchases, locked pages, free period, PRO from the server. */
@RunWith(RobolectricTestRunner::class)
class ProAccountTest {
    @After
    fun forgetPurchases() {
        PurchasesForTest.clear()
    }

    private fun launchFree(): ActivityController<MainActivity> {
        // This is written before launch because the activity reads it while starting. Without it,
        // a fresh launch counts as in the free period and shows PRO.
        prefs().edit().putBoolean("mIsFreePeriod", false).apply()
        return Host.launch()
    }

    @Test
    fun proDialogButtonsStartBillingFlowsThatEndUnpaid() {
        val activity = launchFree().get()
        activity.showProAccountDialog()
        val skus = mapOf(R.id.threeMonthsSubscribeButton to "pro_subs", R.id.yearSubscribeButton to "year_pro_subs",
                R.id.buyButton to "pro_sku")
        for ((button, sku) in skus) {
            dialog().findViewById<View>(button).performClick()
            Host.settle()
            // Each button starts a flow for its own SKU. The flow ends without payment, so the
            // account stays free.
            assertEquals(sku, PurchasesForTest.launchedSku)
        }
        assertFalse(activity.isProAccount)
        dialog().findViewById<View>(R.id.notNowTextView).performClick()
        assertFalse(dialog().isShowing)
    }

    @Test
    fun pricesOnSetupAndPurchaseFoundOnResumeTurnsProOn() {
        val controller = launchFree()
        val activity = controller.get()
        // All three SKUs have a price right after setup, before any purchase.
        assertEquals(setOf("pro_sku", "pro_subs", "year_pro_subs"), activity.priceData.keys)
        assertEquals("FREE", activity.accountStatusButton!!.title)

        val purchase = Purchase("year_pro_subs", "token-1")
        PurchasesForTest.hold(BillingClient.SkuType.SUBS, purchase)
        // Purchases are checked again on resume. Pausing and resuming after holding one turns PRO
        // on, hides the PRO entry and acknowledges the purchase.
        controller.pause().resume()
        Host.settle()
        assertEquals("PRO", activity.accountStatusButton!!.title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.proAccountTextView).visibility)
        assertTrue(purchase.isAcknowledged)
    }

    @Test
    fun finesAndOsagoOpenOnlyWithPro() {
        val free = launchFree().get()
        go(free, ViewStateEnum.FINES)
        go(free, ViewStateEnum.OSAGO_EVROPROTOCOL)
        // Both locked pages are refused: the state stays at home and the dialog with a buy button
        // shows instead.
        assertEquals(ViewStateEnum.CONTENT, free.viewStateController!!.currentState)
        assertNotNull(dialog().findViewById(R.id.buyButton))

        // Inside the free period the same page opens normally.
        prefs().edit().putBoolean("mIsFreePeriod", true).apply()
        val inFreePeriod = Host.launch().get()
        go(inFreePeriod, ViewStateEnum.FINES)
        assertTrue(inFreePeriod.viewStateController!!.getCurrentFragment() is FinesFragment)
    }

    @Test
    fun freePeriodEndsAfterSessionTimeAndScrollsAndRestoredSessionGoesOn() {
        val first = Host.launch()
        go(first.get(), ViewStateEnum.PDD_CONTENT)
        val saved = Bundle()
        first.saveInstanceState(saved)
        // The restored session starts two timing steps short of FREE_PERIOD, with the scroll count
        // already one above the minimum. The free period therefore ends once the timer passes the
        // limit.
        saved.putLong(MainActivity.KEY_SESSION_TIME, MainActivity.FREE_PERIOD - 2 * MainActivity.TIMING_STEP)
        prefs().edit().putInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, MainActivity.FREE_PERIOD_MIN_SCROLL_COUNT + 1).apply()

        // buildActivity does not go through Host.launch, so the content provider is set up here by
        // hand.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(saved).get()
        // Waits for the timer to cross the limit and switch the account to FREE.
        Host.settle { restored.accountStatusButton?.title == "FREE" }
        assertEquals("FREE", restored.accountStatusButton!!.title)
        assertFalse(prefs().getBoolean("mIsFreePeriod", true))
        assertEquals(ViewStateEnum.CONTENT, restored.viewStateController!!.currentState)
        assertNotNull(dialog().findViewById(R.id.yearSubscribeButton))
        assertEquals(View.VISIBLE, restored.findViewById<View>(R.id.proAccountTextView).visibility)
    }

    @Test
    fun proAnswerFromServerStandInIsKeptAndFailureUsesKeptValue() {
        // With ipafs kept true and no server answering, a free launch shows PRO from the kept
        // value.
        prefs().edit().putBoolean("ipafs", true).apply()
        assertEquals("PRO", launchFree().get().accountStatusButton!!.title)

        // The backend port comes from a system property. The server's answer turns ipafs false and
        // the account FREE.
        val server = ProAccountBackend.start(System.getProperty("backend.port").toInt())
        try {
            val activity = launchFree().get()
            Host.settle { !prefs().getBoolean("ipafs", true) }
            assertFalse(prefs().getBoolean("ipafs", true))
            assertEquals("FREE", activity.accountStatusButton!!.title)
        } finally {
            // The server is stopped even when an assert fails, so the port is free again for later
            // runs.
            server.stop(0)
        }
    }
}
