package com.prirelor.buymiaccount.repository

import android.content.Context
import com.prirelor.buymiaccount.models.User
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AuthRepository {
    /**
     * System property naming a base URL (such as http://127.0.0.1:8080) that every request is sent
     * to instead of the host written in the code; path and query stay. Unset, the hosts stand.
     */
    const val BASE_URL_PROPERTY = "buymiaccount.baseUrl"

    /** The one client of the app; the session cookie lives in AppCookieJar. */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(AppCookieJar)
        .addInterceptor { chain ->
            val request = chain.request()
            val base = System.getProperty(BASE_URL_PROPERTY)?.toHttpUrlOrNull()
            if (base == null) chain.proceed(request)
            else chain.proceed(request.newBuilder()
                .url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
                .build())
        }
        .build()

    @Volatile
    var currentUser: User? = null

    private const val USER_API = "https://api.example/user"

    /** Sends the body (or a GET without one) and returns the reply, whatever its success flag. */
    private suspend fun call(path: String, body: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
        val builder = Request.Builder().url("$USER_API/$path")
        // Only a body makes a POST, so logout and markNotificationsAsRead pass an empty JSONObject
        // to post rather than GET.
        if (body != null) builder.post(body.toString().toRequestBody(PaymentRepository.JSON_MEDIA))
        // The HTTP status is not checked, so an error reply is read like any other. An empty or
        // non-JSON body throws JSONException.
        httpClient.newCall(builder.build()).execute().use { JSONObject(it.body?.string() ?: "") }
    }

    /** Like call, but throws with the server's message when the reply is not a success. */
    private suspend fun callOrThrow(path: String, body: JSONObject): JSONObject = call(path, body).also {
        // A reply without "success" counts as a failure.
        if (!it.optBoolean("success")) throw Exception(it.optString("message", "Request failed"))
    }

    /**
     * Missing fields become empty strings. role falls back to "user" and createdAt becomes null.
     */
    private fun parseUser(json: JSONObject) = User(
        uid = json.optString("uid"),
        name = json.optString("name"),
        displayName = json.optString("displayName"),
        email = json.optString("email"),
        mobile = json.optString("mobile"),
        telegram = json.optString("telegram"),
        role = json.optString("role", "user"),
        profilePhoto = json.optString("profilePhoto"),
        isBanned = json.optBoolean("isBanned"),
        createdAt = json.optString("createdAt").ifEmpty { null }
    )

    /** Throws with the server's message when the login is refused. */
    suspend fun login(email: String, password: String): User {
        val json = callOrThrow("login.php", JSONObject().put("email", email).put("password", password))
        // A success reply without a "user" object throws here and leaves currentUser unchanged.
        return parseUser(json.getJSONObject("user")).also { currentUser = it }
    }

    /**
     * An account that has to verify its email first fails with "requires_verification:" followed by
     * the server's message.
     */
    suspend fun register(user: User, password: String): Result<User> = runCatching {
        val json = callOrThrow("register.php", JSONObject()
            .put("name", user.name).put("displayName", user.displayName).put("email", user.email)
            .put("mobile", user.mobile).put("telegram", user.telegram).put("password", password))
        // This is checked after success, so an account awaiting verification never becomes
        // currentUser.
        if (json.optBoolean("requires_verification")) throw Exception("requires_verification:" + json.optString("message"))
        parseUser(json.getJSONObject("user")).also { currentUser = it }
    }

    suspend fun googleSignIn(idToken: String): Result<User> = runCatching {
        val json = callOrThrow("google_login.php", JSONObject().put("idToken", idToken))
        parseUser(json.getJSONObject("user")).also { currentUser = it }
    }

    /** The signed-in user's profile, or null when there is no such account (any more). */
    suspend fun getUserProfile(): User? {
        val json = call("profile.php")
        // A refused session gives null rather than an exception. Network and JSON errors still
        // throw.
        if (!json.optBoolean("success")) return null
        return parseUser(json.getJSONObject("user")).also { currentUser = it }
    }

    suspend fun logout() {
        // A failed server logout is ignored, so the cookies and currentUser are always cleared.
        runCatching { call("logout.php", JSONObject()) }
        AppCookieJar.clearAll()
        currentUser = null
    }

    suspend fun updateProfile(uid: String, fields: Map<String, String>): Result<Unit> = runCatching<Unit> {
        // A "uid" key in fields is replaced by the uid argument.
        callOrThrow("update_profile.php", JSONObject(fields).put("uid", uid))
    }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> = runCatching<Unit> {
        callOrThrow("change_password.php", JSONObject().put("currentPassword", currentPassword).put("newPassword", newPassword))
    }

    /** The signed-in user's notifications, newest first, each as its fields by name. */
    suspend fun getNotifications(): List<Map<String, Any>> {
        val array = call("get_notifications.php").optJSONArray("notifications") ?: return emptyList()
        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            // Values keep their JSON types: a JSON true stays Boolean true, and JSON null becomes
            // JSONObject.NULL.
            item.keys().asSequence().associateWith { item.get(it) }
        }
    }

    suspend fun markNotificationsAsRead() {
        call("mark_notifications_read.php", JSONObject())
    }

    /** Where downloadAndCacheProfilePic keeps the photo. */
    fun profilePicFile(context: Context) = File(context.filesDir, "profile_pic.jpg")

    suspend fun downloadAndCacheProfilePic(context: Context, url: String) = withContext(Dispatchers.IO) {
        // An empty URL is skipped. A failed reply leaves any earlier file in place.
        if (url.isEmpty()) return@withContext
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.bytes()?.let { profilePicFile(context).writeBytes(it) }
        }
    }
}
