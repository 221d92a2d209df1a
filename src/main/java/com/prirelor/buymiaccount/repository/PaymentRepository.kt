/*
 * Wraps the shop's payment HTTP endpoints as suspend functions that run blocking OkHttp calls on
 * the IO dispatcher and return Kotlin Result values. Every call goes through
 * AuthRepository.httpClient, reads the whole body as a string (empty when there is no body) and
 * parses it as a JSON object, so the outcome depends on the JSON body rather than the HTTP status
 * code. Most methods map a true "success" field to Result.success and otherwise wrap the "message"
 * field, or a fixed fallback text, in an exception. Any thrown exception, including a parse
 * failure on an empty or non-JSON body, is returned as Result.failure instead of propagating. The
 * Cashfree methods send create and verify actions to one endpoint, with a separate status check.
 */
package com.prirelor.buymiaccount.repository

import com.prirelor.buymiaccount.models.Transaction
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object PaymentRepository {
    @JvmField
    val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    /**
     * Returns the whole response object on success so the caller can read whatever fields the
     * server adds beyond "success".
     */
    suspend fun verifyPromoCode(code: String, amount: Double): Result<JSONObject> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().apply {
                put("promoCode", code)
                put("amount", amount)
            }.toString().toRequestBody(JSON_MEDIA)
            
            val request = Request.Builder()
                .url("https://shop.example/api/verify_promo.php")
                .post(body)
                .build()
                
            val response = AuthRepository.httpClient.newCall(request).execute()
            // An absent body becomes "", which JSONObject rejects with a JSONException; the catch
            // below turns that into a failure.
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            // optBoolean yields false when "success" is missing or not a boolean, so such a
            // response counts as a rejected promo code.
            if (json.optBoolean("success")) {
                Result.success(json)
            } else {
                Result.failure(Exception(json.optString("message", "Promo verification failed")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the transaction as a multipart form, so the optional screenshot can travel in the same
     * request as the text fields.
     */
    suspend fun submitTransaction(transaction: Transaction, screenshotFile: File?): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("productId", transaction.productId)
                .addFormDataPart("transactionId", transaction.transactionId)
                .addFormDataPart("amount", transaction.amount.toString())
                .addFormDataPart("productName", transaction.productName)
                .addFormDataPart("couponUsed", transaction.couponUsed)
                .addFormDataPart("paymentMethod", transaction.paymentMethod)

            // A null or nonexistent file is skipped without error, and the form is sent without a
            // proof_image part.
            if (screenshotFile != null && screenshotFile.exists()) {
                // The file name comes from the current time in milliseconds, so a clock value of
                // 123 gives screenshot_123.jpg. The file is read fully into memory and is always
                // labelled JPEG, whatever its actual format.
                builder.addFormDataPart(
                    "proof_image",
                    "screenshot_${System.currentTimeMillis()}.jpg",
                    screenshotFile.readBytes().toRequestBody("image/jpeg".toMediaTypeOrNull())
                )
            }

            val request = Request.Builder()
                .url("https://shop.example/api/payment.php")
                .post(builder.build())
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            if (json.optBoolean("success")) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(json.optString("message", "Payment submission failed")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches the orders list and converts each JSON entry into a Transaction.
     */
    suspend fun getOrders(): Result<List<Transaction>> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://shop.example/api/orders.php")
                .get()
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            if (json.optBoolean("success")) {
                // A successful response without an "orders" array gives an empty list, not a
                // failure.
                val array = json.optJSONArray("orders") ?: JSONArray()
                val transactions = mutableListOf<Transaction>()
                for (i in 0 until array.length()) {
                    // getJSONObject throws if an element is not an object, and that makes the
                    // whole call fail rather than skipping the entry.
                    val obj = array.getJSONObject(i)
                    // productId falls back to orderId when absent. optDouble gives NaN for a
                    // missing "amount" but 0.0 for "amountUsd". The timer fields stay null when
                    // the key is missing or holds JSON null, because isNull is true in both cases.
                    // couponUsed is read from "promoCode" and defaults to "none".
                    transactions.add(
                        Transaction(
                            id = obj.optString("orderId"),
                            productId = obj.optString("productId", obj.optString("orderId")),
                            productName = obj.optString("productName"),
                            amount = obj.optDouble("amount"),
                            amountUsd = obj.optDouble("amountUsd", 0.0),
                            status = obj.optString("status", "pending"),
                            loginId = obj.optString("miId"),
                            password = obj.optString("miPass"),
                            submittedAt = obj.optString("createdAt"),
                            timerExpiry = if (obj.isNull("timerExpiry")) null else obj.optString("timerExpiry"),
                            timerPausedRemaining = if (obj.isNull("timerPausedRemaining")) null else obj.optLong("timerPausedRemaining"),
                            couponUsed = obj.optString("promoCode", "none")
                        )
                    )
                }
                Result.success(transactions)
            } else {
                Result.failure(Exception(json.optString("message", "Failed to fetch orders")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The action string is sent unchanged, so its allowed values are decided by the server.
     */
    suspend fun performTimerAction(orderId: String, action: String, hours: Int? = null): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().apply {
                put("orderId", orderId)
                put("action", action)
                // "hours" is included only when given, so with the default of null the server
                // receives just orderId and action.
                if (hours != null) {
                    put("hours", hours)
                }
            }.toString().toRequestBody(JSON_MEDIA)

            val request = Request.Builder()
                .url("https://shop.example/api/timer.php")
                .post(body)
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            if (json.optBoolean("success")) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(json.optString("message", "Timer action failed")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * GET with action=check in the query string. It succeeds whenever the body parses, even if the
     * JSON reports a problem, so the caller must inspect the returned object itself.
     */
    suspend fun checkCashfreeStatus(): Result<JSONObject> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://shop.example/api/cashfree_api.php?action=check")
                .get()
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            Result.success(json)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts an action of "create" with the buyer and product details. On success the whole
     * response is returned for the caller to use.
     */
    suspend fun createCashfreeOrder(
        uid: String,
        productId: String,
        amount: Double,
        promo: String,
        email: String,
        phone: String,
        name: String
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().apply {
                put("action", "create")
                put("uid", uid)
                put("productId", productId)
                put("amount", amount)
                put("promoCode", promo)
                put("email", email)
                put("phone", phone)
                put("name", name)
            }.toString().toRequestBody(JSON_MEDIA)

            val request = Request.Builder()
                .url("https://shop.example/api/cashfree_api.php")
                .post(body)
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            if (json.optBoolean("success")) {
                Result.success(json)
            } else {
                Result.failure(Exception(json.optString("message", "Order creation failed")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts an action of "verify" for the given uid and orderId. Like the status check, it does
     * not look at "success", so a parsed response that reports a failed payment still comes back
     * as Result.success.
     */
    suspend fun verifyCashfreePayment(uid: String, orderId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().apply {
                put("action", "verify")
                put("uid", uid)
                put("orderId", orderId)
            }.toString().toRequestBody(JSON_MEDIA)

            val request = Request.Builder()
                .url("https://shop.example/api/cashfree_api.php")
                .post(body)
                .build()

            val response = AuthRepository.httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            Result.success(json)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
