/*
 * A reusable callback that stores the given string in activePromoProductId and replaces any
 * earlier value.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState

internal class SetActivePromoFromItem(
    private val activePromoProductId: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) { activePromoProductId.value = it }
}
