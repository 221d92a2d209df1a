/*
 * Describes one purchase as an immutable value: buyer contact details, product, amounts, status,
 * login fields and optional timer state.
 */
package com.prirelor.buymiaccount.models

/**
 * Every parameter has a default, so a no-argument constructor exists; a blank record is pending,
 * QR and couponless, with null timers.
 */
data class Transaction(
    val id: String = "",
    val userId: String = "",
    val userEmail: String = "",
    val userName: String = "",
    val userMobile: String = "",
    val userTelegram: String = "",
    val transactionId: String = "",
    val productId: String = "",
    val productName: String = "",
    val amount: Double = 0.0,
    val status: String = "pending",
    val loginId: String = "",
    val password: String = "",
    val submittedAt: String? = null,
    val timerExpiry: String? = null,
    val timerPausedRemaining: Long? = null,
    val couponUsed: String = "none",
    val paymentMethod: String = "QR",
    val amountUsd: Double = 0.0
)
