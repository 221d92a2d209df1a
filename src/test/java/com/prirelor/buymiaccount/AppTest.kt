package com.prirelor.buymiaccount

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

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    fun login(email: String, password: String) {
        waitFor("Welcome Back")
        type("Email", email)
        type("Password", password)
        click("Login")
    }
}
