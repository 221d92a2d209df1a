package com.prirelor.buymiaccount

import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startsOnLoginScreen() = waitFor("Welcome Back")
}
