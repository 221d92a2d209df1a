/*
 * Sends a start action for the order's timer when paused, otherwise stop, then notifies the
 * caller.
 */
package com.prirelor.buymiaccount.ui.screens

import com.prirelor.buymiaccount.repository.PaymentRepository

internal suspend fun toggleCountdownTimer(isPaused: Boolean, orderId: String, onAction: () -> Unit) {
    PaymentRepository.performTimerAction(orderId, if (isPaused) "start" else "stop")
    onAction()
}
