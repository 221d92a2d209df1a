/*
 * Copies the image behind a content Uri into one fixed cache file and publishes that file through
 * screenshotFile. Each call overwrites the same file.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import java.io.File

internal suspend fun saveScreenshotAction(
    context: Context, uri: Uri, screenshotFile: MutableState<File?>,
) {
    try {
        // If the resolver gives no stream, the function returns and screenshotFile keeps its old
        // value.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        inputStream.use { stream ->
            val bytes = stream.readBytes()
            val file = File(context.cacheDir, "temp_payment_proof.jpg")
            file.writeBytes(bytes)
            screenshotFile.value = file
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // No earlier screenshot may stand in for the one that failed
        screenshotFile.value = null
        Toast.makeText(context, "Could not read the screenshot: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
