package com.prirelor.buymiaccount

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import com.prirelor.buymiaccount.repository.AppCookieJar
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.google.GoogleSignInStandIn

class SignInTest : AppTest() {
    @Test
    fun registerNeedsAllFieldsThenAsksToVerifyEmail() {
        waitFor("Welcome Back")
        click("Don't have an account? Register")
        // the stock counts the backend stand-in computes: p1 and p2 in stock, p3 sold out
        waitFor("2")
        compose.onNodeWithText("1").assertExists()
        click("Register")
        waitFor("Please fill all required fields")
        type("Full Name", "Ravi Kumar")
        type("Email", "ravi@example.com")
        type("Mobile Number", "9123456789")
        type("Password", "ravi1234")
        click("Register")
        waitFor("We sent a verification link to ravi@example.com", substring = true)
        assertEquals("+91 9123456789", backend.accounts.single { it.email == "ravi@example.com" }.mobile)
        click("OK")
        waitFor("Welcome Back")
        // Unverified, the login routes to the verification dialog; verified, it opens the dashboard
        login("ravi@example.com", "ravi1234")
        waitFor("Please verify your email before logging in.")
        click("OK")
        backend.verifyEmail("ravi@example.com")
        click("Login")
        waitFor("Hello, Ravi Kumar")
    }

    @Test
    fun emailLoginOpensDashboardAndSessionIsKept() {
        login("asha@example.com", "asha1234")
        waitFor("Hello, Asha Rao")
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Hello, Asha Rao") }
    }

    @Test
    fun cookiesSentWithARequestStayWhenItsResponseReplacesThem() {
        val url = "http://shop.test/".toHttpUrl()
        AppCookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "PHPSESSID=a; Path=/")!!))
        val sent = AppCookieJar.loadForRequest(url)
        AppCookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "PHPSESSID=b; Path=/")!!))
        assertEquals(listOf("a"), sent.map { it.value })
        assertEquals(listOf("b"), AppCookieJar.loadForRequest(url).map { it.value })
    }

    @Test
    fun wrongPasswordAndBannedAccountAreRefused() {
        login("asha@example.com", "nope")
        waitFor("Invalid email or password")
        compose.onNodeWithText("Email").performTextClearance()
        compose.onNodeWithText("Password").performTextClearance()
        login("boris@example.com", "boris123")
        waitFor("Your account has been blocked by the Administrator. Please contact support.")
    }

    @Test
    fun forgotPasswordPointsToWebsite() {
        waitFor("Welcome Back")
        click("Forgot password?")
        waitFor("Password reset is available on the website.")
    }

    @Test
    fun googleLoginThenCompleteProfile() {
        waitFor("Welcome Back")
        click("Continue with Google")
        awaitLaunch()
        GoogleSignInStandIn.answer(compose.activity, "gina@example.com", "Gina Ray")
        waitFor("Complete Your Profile")
        click("Save & Continue")
        waitFor("Please enter your mobile number")
        type("Mobile Number", "9000011111")
        type("Telegram Username (@username) — Optional", "bob")
        click("Save & Continue")
        waitFor("Hello, Gina Ray")
        val account = backend.accounts.single { it.email == "gina@example.com" }
        assertEquals("+91 9000011111", account.mobile)
        assertEquals("@bob", account.telegram)
    }
}
