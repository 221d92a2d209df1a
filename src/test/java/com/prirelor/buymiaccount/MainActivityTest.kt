package com.prirelor.buymiaccount

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startsOnRegisterScreenWithStockCounts() {
        waitFor("Create Account")
        // p1 and p2 have accounts left, p3 is sold out
        waitFor("2")
        compose.onNodeWithText("1").assertExists()
    }
}
