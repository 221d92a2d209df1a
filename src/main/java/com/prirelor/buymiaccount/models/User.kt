/*
 * Describes one account: profile, role, reseller and ban flags, purchase and coupon lists, and
 * nested timer data.
 */
package com.prirelor.buymiaccount.models

/**
 * Every parameter has a default; isBanned alone is a var, so it can change in place.
 */
data class User(
    val uid: String = "",
    val name: String = "",
    val displayName: String = "",
    val email: String = "",
    val mobile: String = "",
    val telegram: String = "",
    val role: String = "user",
    val profilePhoto: String = "",
    var isBanned: Boolean = false,
    val isReseller: Boolean = false,
    val resellerStatus: String = "none",
    val purchasedProducts: List<Any> = emptyList(),
    val usedCoupons: List<Any> = emptyList(),
    val timer: TimerData = TimerData(),
    val createdAt: String? = null
)
