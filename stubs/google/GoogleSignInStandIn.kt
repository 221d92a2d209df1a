/*
 * Stand-in for Google's sign-in service (Play services), which cannot be had here. Under
 * Robolectric it answers the sign-in intent that GoogleSignInClient starts with an account carrying
 * an id token of its own; ShopBackend's Google login accepts only the tokens issued here.
 */
package stubs.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import java.util.UUID
import org.robolectric.Shadows.shadowOf

object GoogleSignInStandIn {
    private val issued = mutableMapOf<String, Pair<String, String>>()

    /** The (email, name) a token was issued for, or null for a token it never issued. */
    fun verify(idToken: String) = synchronized(this) { issued[idToken] }

    /** Answers the sign-in activity that [activity] started, as the user picking this account. */
    fun answer(activity: Activity, email: String, name: String) {
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.component?.className?.endsWith("SignInHubActivity") == true) { "no sign-in was started" }
        // Unlike Google's signed JWT id tokens, this token is a random string, and only verify
        // recognizes it.
        val idToken = synchronized(this) { ("stub-id-token-" + UUID.randomUUID()).also { issued[it] = email to name } }
        val account = GoogleSignInAccount.zaa(
            "g-" + email, idToken, email, name, name, "", null, Long.MAX_VALUE / 1000, "g-" + email, emptySet<Scope>()
        )
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }
}
