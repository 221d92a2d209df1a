/*
 * Timer state; both defaults, 3 * 24 * 3600 * 1000L, equal three days in milliseconds.
 */
package com.prirelor.buymiaccount.models

data class TimerData(
    val isRunning: Boolean = false,
    val endTime: Long? = null,
    val savedRemaining: Long? = 3 * 24 * 3600 * 1000L,
    val totalBase: Long = 3 * 24 * 3600 * 1000L
)
