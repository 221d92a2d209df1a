/*
 * Handles the result from the Cashfree web checkout. When the checkout reports success, it asks
 * the server to verify the order. It passes mi_id, mi_pass and the order id to onSuccess only when
 * the status is PAID. Each branch clears isSubmitting and the MainActivity.onCashfreeResult
 * callback.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.MainActivity
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.PaymentRepository

internal suspend fun verifyCashfreePayment(
    success: Boolean, user: User?, returnedOrderId: String,
    onSuccess: (String, String, String) -> Unit, context: Context, onDismiss: () -> Unit, message: String,
    isSubmitting: MutableState<Boolean>,
) {
    if (success) {
        // A failed call and any status other than PAID both go to the else branch. That branch
        // tells the user to check later and closes through onDismiss.
        val vJson = PaymentRepository.verifyCashfreePayment(user?.uid ?: "", returnedOrderId).getOrNull()
        if (vJson != null && vJson.optString("status") == "PAID") {
            val miId = vJson.optString("mi_id", "")
            val miPass = vJson.optString("mi_pass", "")
            // Falls back to the id the checkout returned when the response has no order_id.
            val oId = vJson.optString("order_id", returnedOrderId)
            isSubmitting.value = false
            MainActivity.onCashfreeResult = null
            onSuccess(miId, miPass, oId)
        } else {
            isSubmitting.value = false
            MainActivity.onCashfreeResult = null
            Toast.makeText(context, "Payment verify ho raha hai, thodi der mein My Keys check karein.", Toast.LENGTH_LONG).show()
            onDismiss()
        }
    } else {
        isSubmitting.value = false
        MainActivity.onCashfreeResult = null
        Toast.makeText(context, "Payment failed: $message", Toast.LENGTH_LONG).show()
    }
}
