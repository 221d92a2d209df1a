package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirelor.buymiaccount.ui.theme.emeraldGreen as EmeraldGreen
import com.prirelor.buymiaccount.ui.theme.errorRed as ErrorRed
import com.prirelor.buymiaccount.ui.theme.white40 as White40
import com.prirelor.buymiaccount.ui.theme.white60 as White60

/**
 * Holds composable content as single shared values, so each call site reuses the same instance on
 * every recomposition instead of allocating a new lambda. This only works because none of these
 * blocks reads outside state; content that needs parameters cannot be moved here.
 */
object `ComposableSingletons$DashboardScreenKt` {

    /**
     * The escape is a UTF-16 surrogate pair, so both halves must stay together or the glyph
     * breaks.
     */
    internal val `lambda$_254599252`: @Composable () -> Unit = {
        Text(text = "\uD83D\uDD14", fontSize = 20.sp)
    }

    /**
     * RowScope receivers here and on the other RowScope blocks mean these must be the content of a
     * Row-based slot, such as a button's content. Passing them to a plain () -> Unit slot does not
     * compile.
     */
    internal val `lambda$_559578891`: @Composable RowScope.() -> Unit = {
        Text(text = "Got it! \uD83C\uDF81", color = Color.White, fontWeight = FontWeight.Bold)
    }

    /**
     * This Close icon and the next one differ only in tint (White40 against White60), so pick the
     * one that matches the surface behind it.
     */
    internal val `lambda$751840724`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = White40)
    }

    internal val `lambda$814773007`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = White60)
    }

    /**
     * The icon has no contentDescription because the visible text beside it already carries the
     * meaning for accessibility.
     */
    internal val `lambda$_671528613`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(10.dp), tint = White60)
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "OUT OF STOCK", color = White60, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
        }
    }

    internal val `lambda$229065764`: @Composable () -> Unit = {
        Text(
            text = "⚡ 100% Working",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = EmeraldGreen,
            fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    internal val `lambda$1969851357`: @Composable () -> Unit = {
        Text(text = "ENTER YOUR COUPON CODE", fontSize = 10.sp)
    }

    /**
     * The icon, spacer and text all use ErrorRed so the whole row reads as one destructive action.
     */
    internal val `lambda$1882428131`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = ErrorRed)
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = "Logout", color = ErrorRed, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * This block has the same content as the CANCEL block below, kept separate for each dialog.
     */
    internal val `lambda$1838006364`: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL", color = White60)
    }

    internal val `lambda$872212321`: @Composable () -> Unit = {
        Text(text = "Edit Profile", color = Color.White)
    }

    internal val `lambda$103394930`: @Composable () -> Unit = {
        Text(text = "Full Name")
    }

    internal val `lambda$1861995753`: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 14dp circle holds a 9dp icon, leaving about 2.5dp of margin on each side. Both
            // sizes change together or the icon crowds the edge.
            Box(
                modifier = Modifier.size(14.dp).background(Color(0xFF25D366), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(9.dp), tint = Color.White)
            }
            Text(text = "Mobile Number")
        }
    }

    internal val `lambda$1294023530`: @Composable () -> Unit = {
        Text(text = "Telegram Username")
    }

    internal val `lambda$608245350`: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL", color = White60)
    }

    internal val `lambda$937966251`: @Composable () -> Unit = {
        Text(text = "Change Password", color = Color.White)
    }

    internal val `lambda$_32665092`: @Composable () -> Unit = {
        Text(text = "Current Password")
    }

    internal val `lambda$183689779`: @Composable () -> Unit = {
        Text(text = "New Password")
    }

    internal val `lambda$1693711604`: @Composable () -> Unit = {
        Text(text = "Confirm New Password")
    }

    // Renders nothing
    internal val `lambda$_46946206`: @Composable () -> Unit = {
    }

    /**
     * The 24dp size is set explicitly, unlike the other Close icons, which use the Icon default.
     */
    internal val `lambda$_1978828739`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(24.dp),
            tint = Color(0xFFFF6B6B)
        )
    }

    internal val `lambda$258252670`: @Composable RowScope.() -> Unit = {
        Text(text = "GET STARTED \uD83C\uDF81", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }

    /**
     * Runs in ColumnScope, so it can only be placed inside a Column-based container. The spinner
     * and text both use the theme's primary color, so changing the theme changes them together.
     */
    internal val `lambda$_196609260`: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "Redirecting to My Keys Section...",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    internal val `lambda$865634549`: @Composable RowScope.() -> Unit = {
        Text(text = "Got It! Go to My Keys", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Black)
    }

    internal val `lambda$778224450`: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This is a larger variant of the label above: a 15dp circle with a 10dp icon and 6dp
            // spacing, styled with White60 at 14sp for a different field.
            Box(
                modifier = Modifier.size(15.dp).background(Color(0xFF25D366), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(10.dp), tint = Color.White)
            }
            Text(text = "Mobile Number", color = White60, fontSize = 14.sp)
        }
    }

    internal val `lambda$1152354150`: @Composable () -> Unit = {
        Text(text = "Telegram Username (@username) — Optional", color = White60, fontSize = 13.sp)
    }

    /**
     * The tint is a packed ARGB Long passed to Color, not a theme constant. Editing it means
     * keeping the alpha byte in the top bits, or the icon may turn transparent.
     */
    internal val `lambda$_2098825177`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(4285365503L)
        )
    }
}
