package com.prirelor.buymiaccount

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.prirelor.buymiaccount.repository.AppCookieJar
import com.prirelor.buymiaccount.repository.AuthRepository
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.ShopBackend
import stubs.cashfree.CashfreeCheckoutStandIn

/** Base of every test: a fresh backend stand-in on loopback, then MainActivity started against it. */
@RunWith(RobolectricTestRunner::class)
// A taller screen; a width qualifier would freeze dialogs holding a text field (Robolectric #8460)
@Config(qualifiers = "h891dp")
abstract class AppTest {
    val backend = ShopBackend()

    @get:Rule(order = 0)
    val backendRule = object : ExternalResource() {
        override fun before() {
            backend.start()
            System.setProperty(AuthRepository.BASE_URL_PROPERTY, backend.baseUrl)
            AuthRepository.currentUser = null
            AppCookieJar.clearAll()
        }

        override fun after() = backend.stop()
    }

    // Effects run on the main thread, as on a device (the rule's default test dispatcher may resume
    // them on the IO thread that finished a request)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule(MainActivity::class.java, effectContext = Dispatchers.Main)

    /** Waits for [condition], running what the main looper has queued (results handed in by a test) meanwhile. */
    fun await(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitFor(text: String, substring: Boolean = false) = await {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** The node showing [text], scrolled into view where it sits in a scrolling column. */
    fun node(text: String) = compose.onNodeWithText(text).also { runCatching { it.performScrollTo() } }

    fun click(text: String) = node(text).performClick()

    fun type(label: String, text: String) = node(label).performTextInput(text)

    /** Waits until the app has started an activity for a result (a picker, a sign-in, a checkout). */
    fun awaitLaunch() = await { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }

    fun login(email: String, password: String) {
        waitFor("Welcome Back")
        type("Email", email)
        type("Password", password)
        click("Login")
    }

    fun openStore() {
        login("asha@example.com", "asha1234")
        waitFor("Mi Account Basic")
    }

    fun buyFirstProduct() {
        openStore()
        compose.onAllNodesWithText("Buy Now")[0].performClick()
        waitFor("Select Screenshot")
    }

    fun payWithCashfree() {
        buyFirstProduct()
        click("Cashfree")
        click("Pay with Cashfree")
        awaitLaunch()
    }

    /** A Cashfree checkout whose order the test marks paid before the page reports success. */
    fun buyPaidByCashfree() {
        payWithCashfree()
        backend.markCashfreePaid(backend.cashfreeOrders.keys.single())
        CashfreeCheckoutStandIn.complete(compose.activity, success = true)
    }
}
