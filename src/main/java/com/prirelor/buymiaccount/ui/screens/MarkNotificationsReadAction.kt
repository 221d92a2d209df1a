/*
 * Marks notifications as read through AuthRepository, then sets the shared counter to zero; the
 * counter keeps its value if that call throws.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableIntState

import com.prirelor.buymiaccount.repository.AuthRepository

class MarkNotificationsReadAction(private val totalNotifCount: MutableIntState) :
    (suspend () -> Unit) {
    override suspend fun invoke() {
        AuthRepository.markNotificationsAsRead()
        totalNotifCount.intValue = 0
    }
}
