package com.prirelor.buymiaccount

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.prirelor.buymiaccount.repository.AppCookieJar
import com.prirelor.buymiaccount.repository.AuthRepository
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.ShopBackend

/** Every job test: a fresh backend stand-in on loopback, then MainActivity started against it. */
@RunWith(RobolectricTestRunner::class)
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

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
