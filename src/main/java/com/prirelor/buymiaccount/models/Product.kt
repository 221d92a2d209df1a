/*
 * Describes one product; isSoldOut alone is mutable, and createdAt and soldAt may be null.
 */
package com.prirelor.buymiaccount.models

data class Product(
    val id: String,
    val name: String,
    val price: Double,
    val priceUsd: Double,
    val description: String,
    val category: String,
    var isSoldOut: Boolean,
    val iconUrl: String,
    val createdAt: String?,
    val soldAt: String?
)
