/*
 * Fetches the store's product list, stock counts and app configuration from a remote JSON API,
 * running each request on the IO dispatcher with the shared client from AuthRepository. Each
 * method blocks its worker thread on execute, parses the body with org.json and maps the fields
 * into model objects. Nothing is kept between calls, so the methods need no set order. Exceptions
 * and replies with "success" false are turned into an empty or default result instead of being
 * thrown, so callers cannot tell a failed request from a store with no data.
 */
package com.prirelor.buymiaccount.repository

import com.prirelor.buymiaccount.models.AppConfig
import com.prirelor.buymiaccount.models.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object StoreRepository {

    suspend fun getProducts(): List<Product> = withContext(Dispatchers.IO) {
        try {
            val url = "https://buymiaccount.prirelor.in/api/store.php"
            val request = Request.Builder().url(url).get().build()
            val response = AuthRepository.httpClient.newCall(request).execute()
            // A missing body becomes an empty string, which JSONObject rejects with an exception,
            // so the catch block returns an empty list.
            val responseBody = response.body?.string() ?: ""

            val jsonResponse = JSONObject(responseBody)
            // A reply without "success" true falls through to the empty list below, even if it
            // still carries a products array.
            if (jsonResponse.optBoolean("success")) {
                val productsArray = jsonResponse.getJSONArray("products")
                val productsList = mutableListOf<Product>()

                for (i in 0 until productsArray.length()) {
                    val prodObj = productsArray.getJSONObject(i)
                    // When "price_usd" is absent, it is derived from the price divided by 100, so
                    // a price of 250 gives 2.5. An empty "created_at" or "sold_at" becomes null,
                    // just like a missing one.
                    productsList.add(
                        Product(
                            id = prodObj.optString("id"),
                            name = prodObj.optString("name"),
                            price = prodObj.optDouble("price", 0.0),
                            priceUsd = prodObj.optDouble("price_usd", prodObj.optDouble("price", 0.0) / 100.0),
                            description = prodObj.optString("description"),
                            category = prodObj.optString("category"),
                            isSoldOut = prodObj.optBoolean("isSoldOut", false),
                            iconUrl = prodObj.optString("iconUrl"),
                            createdAt = prodObj.optString("created_at", null)?.takeIf { it.isNotEmpty() },
                            soldAt = prodObj.optString("sold_at", null)?.takeIf { it.isNotEmpty() }
                        )
                    )
                }
                // The labeled return is needed to exit the withContext block from inside the try,
                // skipping the emptyList fallback.
                return@withContext productsList
            }
            emptyList()
        } catch (e: Exception) {
            println("StoreRepository Error: ${e.message}")
            emptyList()
        }
    }

    /**
     * Returns the pair (inStock, soldOut). Both counts are zero on any error, which looks the same
     * as an empty store.
     */
    suspend fun getStockStats(): Pair<Int, Int> = withContext(Dispatchers.IO) {
        try {
            val url = "https://buymiaccount.prirelor.in/api/store.php?action=count"
            val request = Request.Builder().url(url).get().build()
            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val jsonResponse = JSONObject(responseBody)
            if (jsonResponse.optBoolean("success")) {
                val inStock = jsonResponse.optInt("inStock", 0)
                val soldOut = jsonResponse.optInt("soldOut", 0)
                Pair(inStock, soldOut)
            } else {
                Pair(0, 0)
            }
        } catch (e: Exception) {
            Pair(0, 0)
        }
    }

    suspend fun getAppConfig(): AppConfig = withContext(Dispatchers.IO) {
        try {
            val url = "https://buymiaccount.prirelor.in/api/app_banners.php"
            val request = Request.Builder().url(url).get().build()
            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            val jsonResponse = JSONObject(responseBody)
            if (jsonResponse.optBoolean("success")) {
                // optJSONArray gives null when "banners" is missing, which leaves the banner list
                // empty instead of failing.
                val bannersArray = jsonResponse.optJSONArray("banners")
                val bannersList = mutableListOf<String>()

                bannersArray?.let { array ->
                    for (i in 0 until array.length()) {
                        bannersList.add(array.getString(i))
                    }
                }

                // Each flag is true only when its value reads exactly "1". "show_sold_products"
                // defaults to "1", so sold products are shown when the key is absent.
                return@withContext AppConfig(
                    banners = bannersList,
                    appNoticeEnabled = jsonResponse.optString("app_notice_enabled", "0") == "1",
                    appNoticeText = jsonResponse.optString("app_notice_text", ""),
                    forceUpdateEnabled = jsonResponse.optString("force_update_enabled", "0") == "1",
                    forceUpdateMinVersion = jsonResponse.optString("force_update_min_version", "1.0"),
                    forceUpdateMessage = jsonResponse.optString("force_update_message", ""),
                    forceUpdateStoreUrl = jsonResponse.optString("force_update_store_url", ""),
                    maintenanceEnabled = jsonResponse.optString("maintenance_enabled", "0") == "1",
                    maintenanceMessage = jsonResponse.optString("maintenance_message", ""),
                    showSoldProducts = jsonResponse.optString("show_sold_products", "1") == "1"
                )
            }
            AppConfig()
        } catch (e: Exception) {
            println("getAppConfig Error: ${e.message}")
            AppConfig()
        }
    }
}
