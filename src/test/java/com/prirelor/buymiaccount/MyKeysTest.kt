package com.prirelor.buymiaccount

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MyKeysTest : AppTest() {
    private fun buyByQr() {
        buyFirstProduct()
        click("Submit Payment")
        waitFor("Redirecting to My Keys Section...")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("PENDING")
    }

    /** The countdown, once started, has moved on a little by the time it is read. */
    private fun awaitCountdown(prefix: String, suffix: String) = await {
        compose.onAllNodesWithText("⏳", substring = true).fetchSemanticsNodes().any { node ->
            node.config[SemanticsProperties.Text].any { it.text.startsWith(prefix) && it.text.endsWith(suffix) }
        }
    }

    @Test
    fun ordersListedAfterPurchase() {
        buyByQr()
        compose.onNodeWithText("Mi Account Basic").assertExists()
        waitFor("₹499 · ", substring = true)
    }

    @Test
    fun credentialsShowOnlyWhilePressed() {
        buyPaidByCashfree()
        waitFor("Got It! Go to My Keys")
        click("Got It! Go to My Keys")
        waitFor("APPROVED")
        compose.onNodeWithText("Login: mi_basic_01").assertDoesNotExist()
        compose.onNodeWithText("👆 Hold to reveal").performTouchInput { down(center) }
        waitFor("Login: mi_basic_01")
        compose.onNodeWithText("Password: pass-b01").assertExists()
        compose.onNodeWithText("👆 Hold to reveal").performTouchInput { up() }
        waitFor("Login: ••••••••")
    }

    @Test
    fun countdownStartsPausesResetsAndEdits() {
        buyByQr()
        waitFor("⏳ 72:00:00 · Paused")
        click("Edit")
        type("Hours", "5")
        click("Save")
        waitFor("⏳ 05:00:00 · Paused")
        click("Start")
        awaitCountdown("⏳ 0", "· Running")
        click("Pause")
        awaitCountdown("⏳ 0", "· Paused")
        click("Reset")
        waitFor("⏳ 72:00:00 · Paused")
    }
}
