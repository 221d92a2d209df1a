/*
 * Holds one-time-built composable lambdas for the dashboard's small labels, icons, badges and
 * button contents, kept as vals in a singleton so each lambda is created once rather than written
 * inline at every call. The lambda types match slot shapes: plain () -> Unit for label and icon
 * slots, RowScope receivers for row-style content such as button bodies, and a ColumnScope
 * receiver for column content. No piece holds state or takes parameters. Only
 * redirectingToMyKeysRow reads the theme, and the unstyled labels take their look from the
 * surrounding composition. Internal visibility keeps them within this module.
 */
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

object DashboardPieces {

    /**
     * Draws a text glyph at 20sp instead of a vector Icon, so its size comes from fontSize rather
     * than a size modifier.
     */
    internal val bellIcon: @Composable () -> Unit = {
        Text(text = "\uD83D\uDD14", fontSize = 20.sp)
    }

    /**
     * The RowScope receiver means this lambda can only be invoked where a RowScope is in scope,
     * such as a Button's content slot.
     */
    internal val gotItGiftLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Got it! \uD83C\uDF81", color = Color.White, fontWeight = FontWeight.Bold)
    }

    /**
     * Differs from closeIconWhite60 only in tint. The "Close" description is what accessibility
     * services announce.
     */
    internal val closeIconWhite40: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = White40)
    }

    internal val closeIconWhite60: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = White60)
    }

    /**
     * The 12dp by 4dp padding sits inside the badge, so any background or border the caller adds
     * surrounds it.
     */
    internal val outOfStockBadge: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description is null because the "OUT OF STOCK" text beside it already
            // conveys the meaning. The 10dp size matches the 10sp text.
            Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(10.dp), tint = White60)
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "OUT OF STOCK", color = White60, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
        }
    }

    /**
     * Uses the same 12dp by 4dp padding and 10sp ExtraBold text as outOfStockBadge, so swapping
     * one badge for the other keeps similar dimensions.
     */
    internal val workingBadge: @Composable () -> Unit = {
        Text(
            text = "⚡ 100% Working",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = EmeraldGreen,
            fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * No color is set, so the text uses whatever content color the enclosing component provides.
     */
    internal val couponCodeLabel: @Composable () -> Unit = {
        Text(text = "ENTER YOUR COUPON CODE", fontSize = 10.sp)
    }

    /**
     * Both the icon and the text are tinted ErrorRed, with a 12dp gap between them.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = ErrorRed)
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = "Logout", color = ErrorRed, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Same content as changePasswordCancelLabel, but a separate value, so editing one leaves the
     * other unchanged.
     */
    internal val editProfileCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL", color = White60)
    }

    internal val editProfileTitle: @Composable () -> Unit = {
        Text(text = "Edit Profile", color = Color.White)
    }

    /**
     * Unstyled, so a text field label slot applies its own focused and unfocused typography and
     * color.
     */
    internal val fullNameLabel: @Composable () -> Unit = {
        Text(text = "Full Name")
    }

    /**
     * spacedBy puts 4dp between the circle and the text without a Spacer.
     */
    internal val mobileNumberLabel: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Size comes before background, so the circle is filled at exactly 14dp. The centered
            // 9dp icon leaves about 2.5dp of ring on each side.
            Box(
                modifier = Modifier.size(14.dp).background(Color(0xFF25D366), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(9.dp), tint = Color.White)
            }
            Text(text = "Mobile Number")
        }
    }

    internal val telegramUsernameLabel: @Composable () -> Unit = {
        Text(text = "Telegram Username")
    }

    internal val changePasswordCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL", color = White60)
    }

    internal val changePasswordTitle: @Composable () -> Unit = {
        Text(text = "Change Password", color = Color.White)
    }

    internal val currentPasswordLabel: @Composable () -> Unit = {
        Text(text = "Current Password")
    }

    internal val newPasswordLabel: @Composable () -> Unit = {
        Text(text = "New Password")
    }

    internal val confirmNewPasswordLabel: @Composable () -> Unit = {
        Text(text = "Confirm New Password")
    }

    // Renders nothing
    internal val emptyContent: @Composable () -> Unit = {
    }

    /**
     * The explicit 24dp size and fixed color ignore the enclosing content color.
     */
    internal val redCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(24.dp),
            tint = Color(0xFFFF6B6B)
        )
    }

    internal val getStartedLabel: @Composable RowScope.() -> Unit = {
        Text(text = "GET STARTED \uD83C\uDF81", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }

    /**
     * Reads MaterialTheme.colorScheme.primary during composition, so the spinner and text follow
     * the active theme.
     */
    internal val redirectingToMyKeysRow: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No progress value is passed, so the indicator spins indefinitely. The 2dp stroke
            // suits its 20dp size.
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

    internal val goToMyKeysLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Got It! Go to My Keys", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Black)
    }

    /**
     * A larger variant of mobileNumberLabel: a 15dp circle, a 10dp icon, a 6dp gap, and White60
     * text at 14sp. Visual changes to one are not mirrored in the other.
     */
    internal val completeProfileMobileLabel: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(15.dp).background(Color(0xFF25D366), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(10.dp), tint = Color.White)
            }
            Text(text = "Mobile Number", color = White60, fontSize = 14.sp)
        }
    }

    /**
     * Colors and sizes itself explicitly at 13sp, unlike the unstyled telegramUsernameLabel.
     */
    internal val optionalTelegramLabel: @Composable () -> Unit = {
        Text(text = "Telegram Username (@username) — Optional", color = White60, fontSize = 13.sp)
    }

    /**
     * The tint is built with the Color(Long) constructor, not the hex literal form used elsewhere.
     * The Long holds the packed ARGB bits.
     */
    internal val sendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(4285365503L)
        )
    }
}
