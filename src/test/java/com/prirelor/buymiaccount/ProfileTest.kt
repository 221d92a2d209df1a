package com.prirelor.buymiaccount

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.prirelor.buymiaccount.repository.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileTest : AppTest() {
    private fun openProfile() {
        openStore()
        click("Profile")
        waitFor("Edit Profile")
    }

    @Test
    fun unreadCountListAndMarkRead() {
        openStore()
        waitFor("3")
        click("🔔")
        waitFor("Order update")
        compose.onNodeWithText("Thanks for joining MiAccount Store!").assertExists()
        await { compose.onAllNodesWithText("3").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, backend.unreadCount("u1"))
    }

    @Test
    fun editProfileIsSavedAndShown() {
        openProfile()
        click("Edit Profile")
        waitFor("SAVE")
        compose.onNodeWithText("Full Name").performTextReplacement("Asha R")
        compose.onNodeWithText("Telegram Username").performTextReplacement("@asha_r")
        click("SAVE")
        waitFor("@asha_r")
        compose.onNodeWithText("Asha R").assertExists()
        val account = backend.accounts.single { it.uid == "u1" }
        assertEquals("Asha R" to "@asha_r", account.name to account.telegram)
    }

    @Test
    fun passwordChangeNeedsMatchingConfirmationThenLogsInWithNewPassword() {
        openProfile()
        click("Change Password")
        type("Current Password", "asha1234")
        type("New Password", "newpass99")
        type("Confirm New Password", "newpass98")
        click("UPDATE")
        waitFor("New passwords do not match")
        compose.onNodeWithText("Confirm New Password").performTextReplacement("newpass99")
        click("UPDATE")
        await { backend.accounts.single { it.uid == "u1" }.password == "newpass99" }
        click("Logout")
        login("asha@example.com", "newpass99")
        waitFor("Hello, Asha Rao")
    }

    @Test
    fun logoutReturnsToLogin() {
        openProfile()
        click("Logout")
        waitFor("Welcome Back")
        assertEquals(null, AuthRepository.currentUser)
    }
}
