/*
 * Submits a purchase for review. It builds a pending Transaction from the user, the product, the
 * coupon and the selected gateway, then sends it with the optional screenshot through
 * PaymentRepository. On success it plays a sound and calls onSuccess. On failure, or when there is
 * no user id, it shows a toast. isSubmitting is set back to false on every return path, so the
 * caller's busy state always ends.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prirelor.buymiaccount.R
import com.prirelor.buymiaccount.models.Product
import com.prirelor.buymiaccount.models.Transaction
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.PaymentRepository
import java.io.File

suspend fun submitPayment(
    user: User?,
    context: Context,
    product: Product,
    couponCode: String,
    onSuccess: (String, String, String) -> Unit,
    isSubmitting: MutableState<Boolean>,
    selectedGatewayKey: MutableState<String>,
    screenshotFile: MutableState<File?>
) {
    // A null user and a user with an empty uid both end up here, and nothing is sent.
    val uid = user?.uid ?: ""
    if (uid.isEmpty()) {
        isSubmitting.value = false
        Toast.makeText(context, "❌ User ID not found", Toast.LENGTH_SHORT).show()
        return
    }
    // Missing user fields fall back to defaults, so an absent name becomes "User". An empty coupon
    // is recorded as "none", while "SAVE10" is kept as is.
    val tx = Transaction(
        userId = uid,
        userEmail = user?.email ?: "",
        userName = user?.name ?: "User",
        userMobile = user?.mobile ?: "",
        userTelegram = user?.telegram ?: "",
        productId = product.id,
        productName = product.name,
        amount = product.price,
        status = "pending",
        couponUsed = couponCode.ifEmpty { "none" },
        paymentMethod = selectedGatewayKey.value
    )
    // The screenshot file may be null; submitTransaction then sends the form without it.
    val result = PaymentRepository.submitTransaction(tx, screenshotFile.value)
    if (result.isSuccess) {
        // 🔊 Play submit sound
        try {
            // Any exception while creating or starting the player is caught and only printed, so a
            // sound problem never stops the success path. The completion listener releases the
            // player once playback ends.
            val mediaPlayer = MediaPlayer.create(context, R.raw.submit_sound)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        } catch (e: Exception) { e.printStackTrace() }
        isSubmitting.value = false
        onSuccess("", "", "")
    } else {
        isSubmitting.value = false
        // Shows the repository's exception message, or "Submission failed" when there is none.
        Toast.makeText(context, result.exceptionOrNull()?.message ?: "Submission failed", Toast.LENGTH_LONG).show()
    }
}
