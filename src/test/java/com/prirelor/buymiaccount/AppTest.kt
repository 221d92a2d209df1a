package com.prirelor.buymiaccount

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** Every job test: a fresh backend stand-in on loopback, then MainActivity started against it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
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

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /** Waits until the app has started an activity for a result (a picker, a sign-in, a checkout). */
    fun awaitLaunch() = await { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }

    fun login(email: String, password: String) {
        waitFor("Welcome Back")
        type("Email", email)
        type("Password", password)
        click("Login")
    }
}
