/*
 * Groups app-wide banner, notice, forced-update, maintenance and sold-product display settings;
 * every field has a default, so AppConfig() is valid.
 */
package com.prirelor.buymiaccount.models

data class AppConfig(
    val banners: List<String> = emptyList(),
    val appNoticeEnabled: Boolean = false,
    val appNoticeText: String = "",
    val forceUpdateEnabled: Boolean = false,
    val forceUpdateMinVersion: String = "1.0",
    val forceUpdateMessage: String = "",
    val forceUpdateStoreUrl: String = "",
    val maintenanceEnabled: Boolean = false,
    val maintenanceMessage: String = "",
    val showSoldProducts: Boolean = true
)
