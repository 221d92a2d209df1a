package com.prirelor.buymiaccount.ui.screens

internal class SetActivePromoFromSection(
    private val activePromoProductId: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    /**
     * Marks the given product id as the one whose promo input is active.
     */
    override fun invoke(it: String) { activePromoProductId.value = it }
}
