package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.repository.PaymentRepository

/** Submits the edited timer value, then closes the edit dialog. */

internal suspend fun editCountdownTimer(orderId: String, timerValue: Int, onAction: () -> Unit, showEditDialog: MutableState<Boolean>) {
    // The dialog closes only after the repository call returns, so if it throws, the dialog stays
    // open.
    PaymentRepository.performTimerAction(orderId, "edit", timerValue)
    onAction()
    showEditDialog.value = false
}
