/*
 * Keeps a shared flag true only while a pointer is held down, resetting it on release or
 * cancellation.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectCredentialPress(isVisible: MutableState<Boolean>) {
    awaitPointerEventScope {
        // Repeats per gesture until the pointer-input coroutine is cancelled.
        while (true) {
            awaitFirstDown()
            isVisible.value = true
            waitForUpOrCancellation()
            isVisible.value = false
        }
    }
}
