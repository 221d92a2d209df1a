/*
 * Stand-in for Cashfree's checkout page, whose JavaScript cannot load here. Under Robolectric it
 * opens the CashfreeWebActivity that the app started, answers through that page's AndroidBridge
 * (onPaymentSuccess or onPaymentFailure), as the page would, and hands the activity's result back
 * to the app. Whether an order is paid is only the backend stand-in's to say, after a test's own
 * call to ShopBackend.markCashfreePaid.
 */
package stubs.cashfree

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.prirelor.buymiaccount.CashfreeWebActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object CashfreeCheckoutStandIn {
    fun complete(app: Activity, success: Boolean, failureMessage: String = "Payment failed") {
        val request = shadowOf(app).nextStartedActivityForResult
        check(request.intent.component?.className == CashfreeWebActivity::class.java.name) { "no checkout was started" }
        val checkout = Robolectric.buildActivity(CashfreeWebActivity::class.java, request.intent).setup().get()
        val webView = checkout.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as CashfreeWebActivity.AndroidBridge
        val orderId = request.intent.getStringExtra("order_id") ?: ""
        // No payment is taken; the caller's success flag alone picks which bridge callback fires.
        if (success) bridge.onPaymentSuccess(orderId) else bridge.onPaymentFailure(failureMessage, orderId)
        shadowOf(app).receiveResult(request.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
    }
}
