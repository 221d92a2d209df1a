/*
 * Stand-in for Google's sign-in service (Play services), which cannot be had here. It answers the
 * sign-in intent that GoogleSignInClient starts with an account carrying an id token of its own,
 * and ShopBackend's Google login accepts only the tokens issued here.
 */
package stubs.google

import java.util.UUID

object GoogleSignInStandIn {
    private val issued = mutableMapOf<String, Pair<String, String>>()

    /** The (email, name) a token was issued for, or null for a token it never issued. */
    fun verify(idToken: String) = synchronized(this) { issued[idToken] }

    fun issue(email: String, name: String) = synchronized(this) {
        ("stub-id-token-" + UUID.randomUUID()).also { issued[it] = email to name }
    }
}
