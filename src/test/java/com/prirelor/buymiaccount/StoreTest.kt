package com.prirelor.buymiaccount

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.prirelor.buymiaccount.ui.screens.isOlderVersion
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.cashfree.CashfreeCheckoutStandIn

class StoreTest : AppTest() {
    private fun awaitToast(prefix: String) = await { ShadowToast.getTextOfLatestToast()?.startsWith(prefix) == true }

    /** Opens the coupon of the store's [card]-th product and applies [code]. */
    private fun applyCoupon(card: Int, code: String) {
        compose.onAllNodesWithText("🎟 Coupon")[card].performClick()
        type("ENTER YOUR COUPON CODE", code)
        click("Apply")
    }

    @Test
    fun listsProductsWithBadgesAndRupeePrices() {
        openStore()
        compose.onAllNodesWithText("⚡ 100% Working").assertCountEquals(2)
        compose.onNodeWithText("OUT OF STOCK").assertExists()
        compose.onNodeWithText("₹499").assertExists()
        compose.onNodeWithText("Fresh stock every day").assertExists()
    }

    @Test
    fun validAndInvalidPromoCodes() {
        openStore()
        applyCoupon(0, "save10")
        waitFor("✅ Coupon Applied! Discount: ₹49")
        compose.onNodeWithText("₹449").assertExists()
        compose.onNodeWithText("SAVE10").performTextReplacement("BOGUS")
        click("Apply")
        waitFor("❌ Invalid Promo Code")
        compose.onNodeWithText("₹499").assertExists()
    }

    @Test
    fun qrPaymentIsRecordedAsPendingOrderAtCouponPrice() {
        openStore()
        applyCoupon(1, "FLAT100")
        waitFor("✅ Coupon Applied! Discount: ₹100")
        compose.onAllNodesWithText("Buy Now")[1].performClick()
        click("Select Screenshot")
        awaitLaunch()
        val shot = File(compose.activity.cacheDir, "shot.jpg").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        waitFor("Screenshot Selected ✓")
        click("Submit Payment")
        waitFor("Redirecting to My Keys Section...")
        val order = backend.orders.single()
        assertEquals("pending", order.status)
        assertEquals(100, order.proofBytes)
        assertEquals("p2", order.product.json.getString("id"))
        assertEquals(899.0, order.amount, 0.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("₹899 · ", substring = true)
    }

    @Test
    fun paidCashfreeOrderShowsCredentials() {
        buyPaidByCashfree()
        waitFor("Login ID: mi_basic_01")
        compose.onNodeWithText("Password: pass-b01").assertExists()
        compose.onNodeWithText("Got It! Go to My Keys").assertExists()
    }

    @Test
    fun failedCheckoutKeepsDialogOpen() {
        payWithCashfree()
        CashfreeCheckoutStandIn.complete(compose.activity, success = false, failureMessage = "Card declined")
        awaitToast("Payment failed: Card declined")
        compose.onNodeWithText("Pay with Cashfree").assertExists()
    }

    @Test
    fun unpaidVerifySaysSoAndClosesDialog() {
        payWithCashfree()
        CashfreeCheckoutStandIn.complete(compose.activity, success = true)
        awaitToast("Payment verify ho raha hai")
        compose.onNodeWithText("Pay with Cashfree").assertDoesNotExist()
        assertTrue(backend.orders.isEmpty())
    }

    @Test
    fun forceUpdateStopsAnOlderVersionOnly() {
        backend.config.put("force_update_enabled", "1").put("force_update_min_version", "1.10")
            .put("force_update_message", "Please update to 1.10")
        login("asha@example.com", "asha1234")
        waitFor("Please update to 1.10")
        compose.onNodeWithText("Mi Account Basic").assertDoesNotExist()
        assertTrue(isOlderVersion("1.9", "1.10"))
        assertFalse(isOlderVersion("1.10", "1.10"))
    }

    @Test
    fun maintenanceHidesTheStore() {
        backend.config.put("maintenance_enabled", "1").put("maintenance_message", "Back at 6 PM")
        login("asha@example.com", "asha1234")
        waitFor("🛠 Back at 6 PM")
        compose.onNodeWithText("Mi Account Basic").assertDoesNotExist()
    }
}
