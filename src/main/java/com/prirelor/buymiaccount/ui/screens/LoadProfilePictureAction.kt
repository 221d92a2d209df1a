/*
 * Fetches and caches the photo named by profile.profilePhoto through
 * AuthRepository.downloadAndCacheProfilePic, packaged as a suspend lambda a screen can launch.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context

import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository

class LoadProfilePictureAction(
    private val context: Context,
    private val profile: User
) : (suspend () -> Unit) {
    override suspend fun invoke() {
        AuthRepository.downloadAndCacheProfilePic(
            context,
            profile.profilePhoto
        )
    }
}
