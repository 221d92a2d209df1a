/*
 * Runs a checkout page inside a WebView and returns its outcome to the calling activity as a
 * result Intent. onCreate reads the session id, order id and env extras, builds an inline HTML
 * page that loads the SDK script and starts checkout, and loads it under the SDK's https origin.
 * The page's script reports back through AndroidBridge, whose methods set a result carrying order
 * id, success flag and message, then finish. bridgeActive is shared: the WebView client clears it
 * on any main-frame navigation, and the bridge methods ignore calls once it is false.
 */
package com.prirelor.buymiaccount

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity

class CashfreeWebActivity : ComponentActivity() {

    // Results are only accepted while the checkout page built in onCreate is the top-level document
    @Volatile
    private var bridgeActive = true

    /**
     * Inner so its methods can call setResult and finish on this activity; the page reaches it
     * under the name registered in onCreate.
     */
    inner class AndroidBridge {
        @JavascriptInterface
        fun onPaymentSuccess(orderId: String) {
            // JavascriptInterface methods are called on a WebView background thread, which is why
            // bridgeActive is volatile.
            if (!bridgeActive) return
            val result = Intent().apply {
                putExtra("result_order_id", orderId)
                putExtra("result_success", true)
                putExtra("result_message", "Payment successful")
            }
            // RESULT_OK is used for success and failure alike, so callers must read result_success
            // to tell them apart.
            setResult(RESULT_OK, result)
            finish()
        }

        @JavascriptInterface
        fun onPaymentFailure(message: String, orderId: String) {
            // The message comes from the page script: the SDK error text, "Payment cancelled", or
            // the caught error's message.
            if (!bridgeActive) return
            val result = Intent().apply {
                putExtra("result_order_id", orderId)
                putExtra("result_success", false)
                putExtra("result_message", message)
            }
            setResult(RESULT_OK, result)
            finish()
        }
    }

    // Escapes a value for use inside a double-quoted JavaScript string in an inline script
    private fun escapeJs(value: String): String = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("<", "\\u003C")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values are placed inside quoted JavaScript strings, so an order id such as A"1 is
        // inserted as A\"1 and cannot end the string early.
        val sessionId = escapeJs(intent.getStringExtra("session_id") ?: "")
        val orderId = escapeJs(intent.getStringExtra("order_id") ?: "")
        // Any value other than "prod", including a missing extra, selects sandbox mode in the page
        // script.
        val env = intent.getStringExtra("env") ?: "test"

        val webView = WebView(this)
        setContentView(webView)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }

        // Added before loadDataWithBaseURL because an interface becomes visible only to pages
        // loaded after it is added.
        webView.addJavascriptInterface(AndroidBridge(), "AndroidBridge")

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Navigations inside subframes, such as the checkout modal, leave the bridge
                // active.
                if (request.isForMainFrame) {
                    // The checkout page is being replaced; the bridge belongs to it alone
                    bridgeActive = false
                    // Removal applies from the next page load, so the bridgeActive flag also
                    // blocks calls made in between.
                    view.removeJavascriptInterface("AndroidBridge")
                }
                // Every URL is left to the WebView to load
                if (url.contains("cashfree") || url.contains("payment")) {
                    return false
                }
                return false
            }
        }

        val sdkUrl = if (env == "prod") {
            "https://sdk.cashfree.com/js/v3/cashfree.js"
        } else {
            "https://sdk.cashfree.com/js/v3/cashfree.js"
        }

        // An error result reports failure with its message, paymentDetails reports success,
        // neither reports cancellation, and a rejected promise reports failure.
        val html = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <script src="$sdkUrl"></script>
                <style>
                    body { margin: 0; background: #0f121d; display: flex; align-items: center; justify-content: center; height: 100vh; }
                    #loading { color: white; font-family: sans-serif; font-size: 16px; text-align: center; }
                </style>
            </head>
            <body>
                <div id="loading">Loading payment...</div>
                <script>
                    const cashfree = Cashfree({ mode: "${if (env == "prod") "production" else "sandbox"}" });
                    
                    cashfree.checkout({
                        paymentSessionId: "$sessionId",
                        redirectTarget: "_modal"
                    }).then(function(result) {
                        if (result.error) {
                            AndroidBridge.onPaymentFailure(result.error.message || "Payment failed", "$orderId");
                        } else if (result.paymentDetails) {
                            AndroidBridge.onPaymentSuccess("$orderId");
                        } else {
                            AndroidBridge.onPaymentFailure("Payment cancelled", "$orderId");
                        }
                    }).catch(function(err) {
                        AndroidBridge.onPaymentFailure(err.message || "Unknown error", "$orderId");
                    });
                </script>
            </body>
            </html>
        """.trimIndent()

        // The base URL gives the inline page the SDK's https origin instead of an opaque data
        // origin.
        webView.loadDataWithBaseURL("https://sdk.cashfree.com", html, "text/html", "UTF-8", null)
    }

    /**
     * Setting the result before super.onBackPressed ensures it is in place when the activity
     * finishes; the order id is left empty.
     */
    override fun onBackPressed() {
        val result = Intent().apply {
            putExtra("result_success", false)
            putExtra("result_message", "Payment cancelled by user")
            putExtra("result_order_id", "")
        }
        setResult(RESULT_OK, result)
        super.onBackPressed()
    }
}
