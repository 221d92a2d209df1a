/*
 * Asks the repository to stop the order's timer, then notifies the caller.
 */
package com.prirelor.buymiaccount.ui.screens

import com.prirelor.buymiaccount.repository.PaymentRepository

internal suspend fun stopCountdownTimer(orderId: String, onAction: () -> Unit) {
    PaymentRepository.performTimerAction(orderId, "stop")
    onAction()
}
