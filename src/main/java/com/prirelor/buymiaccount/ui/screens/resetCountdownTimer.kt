/*
 * Asks the repository to reset the order's timer, then notifies the caller.
 */
package com.prirelor.buymiaccount.ui.screens

import com.prirelor.buymiaccount.repository.PaymentRepository

internal suspend fun resetCountdownTimer(orderId: String, onAction: () -> Unit) {
    PaymentRepository.performTimerAction(orderId, "reset")
    onAction()
}
