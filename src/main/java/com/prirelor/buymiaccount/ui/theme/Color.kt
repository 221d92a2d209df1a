package com.prirelor.buymiaccount.ui.theme

import androidx.compose.ui.graphics.Color

val deepNavy = Color(0xFF0F121D)
val surfaceDark = Color(0xFF1A1F2E)
val electricBlue = Color(0xFF2979FF)
val emeraldGreen = Color(0xFF2ECC71)
val errorRed = Color(0xFFFF5252)
val golden = Color(0xFFFFC107)
val white10 = Color(0x1AFFFFFF)
val white40 = Color(0x66FFFFFF)
val white60 = Color(0x99FFFFFF)
val white80 = Color(0xCCFFFFFF)
