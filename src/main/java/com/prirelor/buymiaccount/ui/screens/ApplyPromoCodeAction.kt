/*
 * Sends the promo code and the product price to PaymentRepository and writes the outcome into
 * Compose state: the shown price, a status line and the applying flag. A rejected code or a failed
 * call puts the price back to the product price.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.prirelor.buymiaccount.models.Product
import com.prirelor.buymiaccount.repository.PaymentRepository

internal suspend fun applyPromoCodeAction(
    promoCode: MutableState<String>, product: Product, isIndia: Boolean,
    currentPrice: MutableDoubleState,
    couponStatus: MutableState<String>,
    isApplying: MutableState<Boolean>,
) {
    val res = PaymentRepository.verifyPromoCode(promoCode.value, product.price)
    res.fold(
        { data ->
            if (data.optBoolean("valid")) {
                val discountNum = data.optDouble("discount", 0.0)
                currentPrice.value = data.optDouble("final_amount", product.price)
                // Outside India the discount is divided by 100 and shown with two decimals, so
                // 1250 shows as $12.50. In India it is truncated to whole rupees.
                couponStatus.value = if (isIndia) "✅ Coupon Applied! Discount: ₹${discountNum.toInt()}" else "✅ Coupon Applied! Discount: $${"%.2f".format(discountNum / 100)}"
            } else {
                currentPrice.value = product.price
                couponStatus.value = "❌ ${data.optString("message", "Invalid Promo Code")}"
            }
            isApplying.value = false
        },
        { error ->
            currentPrice.value = product.price
            couponStatus.value = "❌ Network error, please try again"
            isApplying.value = false
        }
    )
}
