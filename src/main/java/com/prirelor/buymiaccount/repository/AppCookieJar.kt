package com.prirelor.buymiaccount.repository

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookies are held per exact request host and mirrored to preferences as "host|name" ->
 * "name;value;domain;path;expiresAt". Calls may come from parallel requests, so each holds the jar's
 * lock.
 */
object AppCookieJar : CookieJar {
    private var prefs: SharedPreferences? = null
    private val memoryStore = mutableMapOf<String, MutableList<Cookie>>()

    /**
     * Call before the first request; until then prefs is null and cookies are kept only in memory.
     */
    @Synchronized
    fun init(context: Context) {
        prefs = context.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE)
        // Load from SharedPreferences to memory on startup
        prefs?.all?.forEach { (key, value) ->
            val stringValue = value as? String ?: return@forEach
            val parts = stringValue.split(";")
            if (parts.size >= 2) {
                val host = key.substringBefore("|")
                val name = parts[0]
                val valStr = parts[1]
                // Entries holding only name and value fall back to the key's host as domain and
                // "/" as path.
                val domain = if (parts.size > 2) parts[2] else host
                val path = if (parts.size > 3) parts[3] else "/"
                val expiry = if (parts.size > 4) parts[4].toLongOrNull() else null

                try {
                    val cookie = Cookie.Builder()
                        .name(name)
                        .value(valStr)
                        .domain(domain)
                        .path(path)
                        .apply { if (expiry != null) expiresAt(expiry) }
                        .build()
                    
                    memoryStore.getOrPut(host) { mutableListOf() }.add(cookie)
                } catch (_: Exception) {
                    // Malformed stored entries are skipped
                }
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host
        val list = memoryStore.getOrPut(host) { mutableListOf() }
        val editor = prefs?.edit()
        
        for (cookie in cookies) {
            // A cookie with the same name replaces the earlier one for this host, just as its
            // preference key is overwritten; an already expired one only removes it.
            list.removeAll { it.name == cookie.name }
            val keyStr = "${host}|${cookie.name}"
            if (cookie.expiresAt <= System.currentTimeMillis()) { editor?.remove(keyStr); continue }
            list.add(cookie)
            val valueStr = "${cookie.name};${cookie.value};${cookie.domain};${cookie.path};${cookie.expiresAt}"
            editor?.putString(keyStr, valueStr)
        }
        editor?.apply()
    }

    /**
     * Lookup is by exact host, so cookies saved for one subdomain are not sent to another. It
     * returns a copy of the unexpired ones, which later saves leave unchanged.
     */
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return memoryStore[url.host]?.filter { it.expiresAt > System.currentTimeMillis() } ?: emptyList()
    }

    @Synchronized
    fun clearAll() {
        memoryStore.clear()
        prefs?.edit()?.clear()?.apply()
    }
}
