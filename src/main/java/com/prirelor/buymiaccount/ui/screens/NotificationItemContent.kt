/*
 * Draws one notification card for a lazy list. When invoked with a row index, it reads that entry
 * from the held list and treats it as a map with string keys. It then draws a rounded, lightly
 * tinted card with the title and time on one row and the message underneath. Any field that is
 * missing or is not a String is shown as "No Title" for the title and as empty text otherwise.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirelor.buymiaccount.ui.theme.white10
import com.prirelor.buymiaccount.ui.theme.white40
import com.prirelor.buymiaccount.ui.theme.white80

class NotificationItemContent(private val items: List<*>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val data = items[index]
        // The index must be inside the list, or the lookup throws. Any element that is not a Map
        // fails this cast with a ClassCastException, because only the Map type is checked at
        // runtime and the key and value types are not.
        val item = data as Map<String, Any>
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(
                white10,
                RoundedCornerShape(16.dp)
            )
            .padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width the time does not need, so the time
                // stays at the right edge and a long title wraps instead of pushing the time out.
                Text(
                    text = (item["title"] as? String) ?: "No Title",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = (item["time"] as? String) ?: "",
                    color = white40,
                    fontSize = 11.sp
                )
            }
            // Puts a fixed 8dp gap between the title row and the message body.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = (item["message"] as? String) ?: "",
                color = white80,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}
