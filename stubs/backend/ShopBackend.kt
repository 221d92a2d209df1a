/*
 * Stand-in for the shop's PHP backend (the hosts shop.example, buymiaccount.prirelor.in and
 * api.example in the app's code), which cannot be had here. It serves the same paths on this
 * machine's loopback, with state kept while it runs and seeded from seed.json beside this file.
 * Two outside services live inside it, each a plain stand-in:
 *  - Cashfree (billing): an order made by "create" stays unpaid, and "verify" says so, until a
 *    test's own call to markCashfreePaid marks it paid.
 *  - Google's sign-in service: google_login.php accepts only the id tokens that
 *    stubs/google/GoogleSignInStandIn issued.
 * Start it with ShopBackend().start() and point the app at baseUrl through
 * AuthRepository.BASE_URL_PROPERTY.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import stubs.google.GoogleSignInStandIn

class ShopBackend(seedFile: File = File("stubs/backend/seed.json")) {
    class Account(
        val uid: String, var name: String, val email: String, var password: String?,
        var mobile: String, var telegram: String, var verified: Boolean, var banned: Boolean
    )
    class Product(
        val json: JSONObject, val accounts: MutableList<Pair<String, String>>, var soldAt: String?
    )
    class Order(
        val orderId: String, val uid: String, val product: Product, val amount: Double, val promoCode: String,
        var status: String, var miId: String = "", var miPass: String = "",
        var timerExpiry: Long? = null, var timerPausedRemaining: Long? = THREE_DAYS,
        val createdAt: String = now(), val proofBytes: Int = 0
    )
    class CashfreeOrder(val orderId: String, val uid: String, val product: Product, val amount: Double, val promoCode: String) {
        var paid = false
        var order: Order? = null
    }

    private val seed = JSONObject(seedFile.readText())
    val accounts = mutableListOf<Account>()
    val products = mutableListOf<Product>()
    val orders = mutableListOf<Order>()
    val cashfreeOrders = mutableMapOf<String, CashfreeOrder>()
    val config: JSONObject = seed.getJSONObject("config")
    private val notifications = mutableListOf<JSONObject>()
    private val readBy = mutableMapOf<Int, MutableSet<String>>()
    private val sessions = mutableMapOf<String, String>()
    private var nextId = 100
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        seed.getJSONArray("users").objects().forEach {
            accounts += Account(it.getString("uid"), it.getString("name"), it.getString("email"), it.getString("password"),
                it.optString("mobile"), it.optString("telegram"), true, it.optBoolean("banned"))
        }
        seed.getJSONArray("products").objects().forEach { p ->
            val creds = p.remove("accounts") as JSONArray
            products += Product(p, MutableList(creds.length()) { creds.getJSONArray(it).let { c -> c.getString(0) to c.getString(1) } },
                p.optString("sold_at").ifEmpty { null })
        }
        notifications += seed.getJSONArray("notifications").objects()
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** What the verification link in the registration mail does. */
    fun verifyEmail(email: String) = synchronized(this) { accounts.first { it.email == email }.verified = true }

    /** The Cashfree stand-in's only way to a paid order: a test's own call. */
    fun markCashfreePaid(orderId: String) = synchronized(this) { cashfreeOrders.getValue(orderId).paid = true }

    /** An admin's new announcement to every user. */
    fun addNotification(title: String, message: String) = synchronized(this) {
        notifications += JSONObject().put("id", (notifications.maxOfOrNull { it.getInt("id") } ?: 0) + 1)
            .put("title", title).put("message", message).put("time", now())
    }

    fun unreadCount(uid: String) = synchronized(this) {
        notificationsOf(accounts.first { it.uid == uid }).count { !it.getBoolean("read") }
    }

    private fun handle(ex: HttpExchange) {
        val query = parseForm(ex.requestURI.rawQuery ?: "")
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = when {
            type.startsWith("multipart/") -> JSONObject()
            raw.isEmpty() -> JSONObject()
            else -> JSONObject(String(raw))
        }
        val sid = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("PHPSESSID=") }?.substringAfter("=")
        val user = sessions[sid]?.let { uid -> accounts.firstOrNull { it.uid == uid } }
        val reply = JSONObject().put("success", true)
        try {
            when (ex.requestURI.path) {
                "/api/store.php" -> if (query["action"] == "count") {
                    reply.put("inStock", products.count { it.accounts.isNotEmpty() })
                        .put("soldOut", products.count { it.accounts.isEmpty() })
                } else reply.put("products", JSONArray(products.map { productJson(it) }))
                "/api/app_banners.php" -> config.keys().forEach { reply.put(it, config.get(it)) }
                "/api/verify_promo.php" -> verifyPromo(body.getString("promoCode"), body.getDouble("amount"), reply)
                "/api/payment.php" -> {
                    val form = parseMultipart(raw, type.substringAfter("boundary="))
                    val product = products.first { it.json.getString("id") == String(form.getValue("productId")) }
                    val promo = String(form.getValue("couponUsed"))
                    orders += Order("ORD${nextId++}", signedIn(user).uid, product, priceAfterPromo(product, promo),
                        promo, "pending", proofBytes = form["proof_image"]?.size ?: 0)
                    reply.put("message", "Payment submitted for review")
                }
                "/api/orders.php" -> reply.put("orders", JSONArray(orders.filter { it.uid == signedIn(user).uid }.reversed().map { orderJson(it) }))
                "/api/timer.php" -> timer(orders.first { it.orderId == body.getString("orderId") && it.uid == signedIn(user).uid }, body)
                "/api/cashfree_api.php" -> cashfree(query["action"] ?: body.getString("action"), body, signedIn(user), reply)
                "/user/get_notifications.php" -> reply.put("notifications", JSONArray(notificationsOf(signedIn(user))))
                "/user/mark_notifications_read.php" -> notificationsOf(signedIn(user)).forEach {
                    readBy.getOrPut(it.getInt("id")) { mutableSetOf() } += user!!.uid
                }
                "/user/register.php" -> register(body, reply)
                "/user/login.php" -> {
                    val account = accounts.firstOrNull { it.email.equals(body.getString("email").trim(), true) }
                    if (account == null || account.password != body.getString("password")) fail("Invalid email or password")
                    if (!account.verified) fail("Please verify your email before logging in.")
                    startSession(ex, account, reply)
                }
                "/user/google_login.php" -> {
                    val (email, name) = GoogleSignInStandIn.verify(body.getString("idToken")) ?: fail("Invalid Google token")
                    val account = accounts.firstOrNull { it.email == email }
                        ?: Account("u${nextId++}", name, email, null, "", "", true, false).also { accounts += it }
                    startSession(ex, account, reply)
                }
                "/user/profile.php" -> reply.put("user", userJson(signedIn(user)))
                "/user/update_profile.php" -> {
                    val account = signedIn(user)
                    if (body.getString("uid") != account.uid) fail("Not allowed")
                    body.optString("name").ifEmpty { null }?.let { account.name = it }
                    if (body.has("mobile")) account.mobile = body.getString("mobile")
                    if (body.has("telegram")) account.telegram = body.getString("telegram")
                }
                "/user/change_password.php" -> {
                    val account = signedIn(user)
                    if (account.password != body.getString("currentPassword")) fail("Current password is incorrect")
                    account.password = body.getString("newPassword")
                }
                "/user/logout.php" -> sessions.remove(sid)
                "/user/profile_pic.php" -> {
                    val image = File("stubs/backend/avatar.png").readBytes()
                    ex.responseHeaders.add("Content-Type", "image/png")
                    ex.sendResponseHeaders(200, image.size.toLong())
                    ex.responseBody.use { it.write(image) }
                    return
                }
                else -> { ex.sendResponseHeaders(404, -1); ex.close(); return }
            }
        } catch (e: Exception) {
            reply.put("success", false).put("message", e.message)
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun fail(message: String): Nothing = throw IllegalStateException(message)

    private fun signedIn(user: Account?) = user ?: fail("Not logged in")

    private fun startSession(ex: HttpExchange, account: Account, reply: JSONObject) {
        val sid = UUID.randomUUID().toString()
        sessions[sid] = account.uid
        ex.responseHeaders.add("Set-Cookie", "PHPSESSID=$sid; Path=/; HttpOnly")
        reply.put("user", userJson(account))
    }

    private fun register(body: JSONObject, reply: JSONObject) {
        val email = body.getString("email").trim()
        if (accounts.any { it.email.equals(email, true) }) fail("An account with this email already exists")
        accounts += Account("u${nextId++}", body.getString("name"), email, body.getString("password"),
            body.optString("mobile"), body.optString("telegram"), false, false)
        reply.put("requires_verification", true)
            .put("message", "We sent a verification link to $email. Please verify your email, then log in.")
    }

    private fun verifyPromo(code: String, amount: Double, reply: JSONObject) {
        val promo = seed.getJSONArray("promos").objects().firstOrNull { it.getString("code").equals(code.trim(), true) }
        if (promo == null) {
            reply.put("valid", false).put("message", "Invalid Promo Code")
            return
        }
        val discount = promo.optDouble("flat", amount * promo.optDouble("percent", 0.0) / 100).coerceAtMost(amount)
        reply.put("valid", true).put("discount", discount).put("final_amount", amount - discount)
            .put("message", "Promo applied")
    }

    private fun priceAfterPromo(product: Product, code: String): Double {
        val reply = JSONObject()
        val price = product.json.getDouble("price")
        verifyPromo(code, price, reply)
        return if (reply.getBoolean("valid")) reply.getDouble("final_amount") else price
    }

    private fun cashfree(action: String, body: JSONObject, user: Account, reply: JSONObject) {
        when (action) {
            "check" -> reply.put("enabled", true)
            "create" -> {
                val product = products.first { it.json.getString("id") == body.getString("productId") }
                if (product.accounts.isEmpty()) fail("This product is out of stock")
                val promo = body.optString("promoCode")
                val order = CashfreeOrder("CF${nextId++}", user.uid, product, priceAfterPromo(product, promo), promo)
                cashfreeOrders[order.orderId] = order
                reply.put("order_id", order.orderId).put("payment_session_id", "session_" + UUID.randomUUID())
                    .put("env", "test").put("amount", order.amount)
            }
            "verify" -> {
                val cf = cashfreeOrders[body.getString("orderId")]?.takeIf { it.uid == user.uid } ?: fail("Unknown order")
                if (cf.paid && cf.order == null) {
                    if (cf.product.accounts.isEmpty()) fail("Out of stock, refund pending")
                    val (id, pass) = cf.product.accounts.removeAt(0)
                    if (cf.product.accounts.isEmpty()) cf.product.soldAt = now()
                    cf.order = Order(cf.orderId, cf.uid, cf.product, cf.amount, cf.promoCode, "approved", id, pass).also { orders += it }
                }
                val order = cf.order
                if (order == null) reply.put("status", "ACTIVE").put("order_id", cf.orderId)
                else reply.put("status", "PAID").put("mi_id", order.miId).put("mi_pass", order.miPass).put("order_id", cf.orderId)
            }
            else -> fail("Unknown action")
        }
    }

    private fun timer(order: Order, body: JSONObject) {
        val nowMs = System.currentTimeMillis()
        when (body.getString("action")) {
            "start" -> order.timerPausedRemaining?.let { order.timerExpiry = nowMs + it; order.timerPausedRemaining = null }
            "stop" -> order.timerExpiry?.let { order.timerPausedRemaining = maxOf(0, it - nowMs); order.timerExpiry = null }
            "reset" -> { order.timerExpiry = null; order.timerPausedRemaining = THREE_DAYS }
            "edit" -> {
                val ms = body.getInt("hours") * 3_600_000L
                if (order.timerExpiry != null) order.timerExpiry = nowMs + ms else order.timerPausedRemaining = ms
            }
            else -> fail("Unknown timer action")
        }
    }

    private fun notificationsOf(user: Account) = notifications
        .filter { !it.has("uid") || it.getString("uid") == user.uid }
        .sortedByDescending { it.getInt("id") }
        .map { JSONObject(it.toString()).put("read", readBy[it.getInt("id")]?.contains(user.uid) == true) }

    private fun productJson(p: Product) = JSONObject(p.json.toString())
        .put("isSoldOut", p.accounts.isEmpty()).put("iconUrl", "").put("created_at", "2026-11-01 00:00:00")
        .put("sold_at", p.soldAt ?: "")

    private fun orderJson(o: Order) = JSONObject()
        .put("orderId", o.orderId).put("productId", o.product.json.getString("id"))
        .put("productName", o.product.json.getString("name")).put("amount", o.amount)
        .put("amountUsd", o.product.json.getDouble("price_usd")).put("status", o.status)
        .put("miId", o.miId).put("miPass", o.miPass).put("createdAt", o.createdAt)
        .put("timerExpiry", o.timerExpiry?.toString() ?: JSONObject.NULL)
        .put("timerPausedRemaining", o.timerPausedRemaining ?: JSONObject.NULL)
        .put("promoCode", o.promoCode.ifEmpty { "none" })

    private fun userJson(a: Account) = JSONObject()
        .put("uid", a.uid).put("name", a.name).put("displayName", a.name).put("email", a.email)
        .put("mobile", a.mobile).put("telegram", a.telegram).put("isBanned", a.banned)
        .put("profilePhoto", "https://api.example/user/profile_pic.php?uid=${a.uid}")

    private fun parseForm(s: String) = s.split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** The parts of a multipart/form-data body by name. */
    private fun parseMultipart(raw: ByteArray, boundary: String): Map<String, ByteArray> {
        val text = String(raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

    companion object {
        const val THREE_DAYS = 3 * 24 * 3600 * 1000L
        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }
}
