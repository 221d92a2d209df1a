/*
 * Creates a Cashfree order on the server for the user and product, then opens CashfreeWebActivity
 * with the returned session id, order id and environment. Before the launch it registers
 * MainActivity.onCashfreeResult, so the checkout's result starts verifyCashfreePayment in the
 * given scope. That callback is cleared again if the launch throws. Every failure path resets
 * isSubmitting and shows a toast.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.CashfreeWebActivity
import com.prirelor.buymiaccount.MainActivity
import com.prirelor.buymiaccount.models.Product
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.PaymentRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun createCashfreeOrderAction(
    user: User?, product: Product, couponCode: String, context: Context,
    cashfreeLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, scope: CoroutineScope,
    onSuccess: (String, String, String) -> Unit, onDismiss: () -> Unit,
    isSubmitting: MutableState<Boolean>,
    pendingOrderId: MutableState<String?>,
) {
    // A null user is sent as an empty uid, email and phone with the name "User". The full product
    // price goes with the coupon code, and any discount is left to the server.
    val res = PaymentRepository.createCashfreeOrder(
        uid = user?.uid ?: "", productId = product.id, amount = product.price,
        promo = couponCode, email = user?.email ?: "",
        phone = user?.mobile ?: "", name = user?.name ?: "User",
    )
    res.fold(
        { data ->
            val sessionId = data.optString("payment_session_id") ?: ""
            val orderId = data.optString("order_id") ?: ""
            // Falls back to "test" when the response has no env field.
            val env = data.optString("env", "test")
            // Checkout can only start when both ids are present. Otherwise the server's message is
            // shown, or "Token is missing" when that message is empty.
            if (sessionId.isNotEmpty() && orderId.isNotEmpty()) {
                // Verify the payment once the web checkout reports its result
                MainActivity.onCashfreeResult = { success, returnedOrderId, message -> scope.launch {
                    verifyCashfreePayment(success, user, returnedOrderId, onSuccess, context, onDismiss, message, isSubmitting)
                } }
                try {
                    // Set before the launch, and left set even if the launch then throws.
                    pendingOrderId.value = orderId
                    val intent = Intent(context, CashfreeWebActivity::class.java).apply {
                        putExtra("session_id", sessionId); putExtra("order_id", orderId); putExtra("env", env)
                    }
                    cashfreeLauncher.launch(intent)
                } catch (e: Exception) {
                    isSubmitting.value = false
                    MainActivity.onCashfreeResult = null
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            } else {
                isSubmitting.value = false
                val errMsg = data.optString("message"); val finalMsg = if (errMsg.isNullOrEmpty()) "Token is missing" else errMsg
                Toast.makeText(context, "Payment failed: $finalMsg", Toast.LENGTH_LONG).show()
            }
        },
        { error ->
            isSubmitting.value = false
            Toast.makeText(context, error.message ?: "Order create failed", Toast.LENGTH_SHORT).show()
        }
    )
}
