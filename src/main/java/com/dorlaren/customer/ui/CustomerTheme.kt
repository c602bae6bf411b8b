/*
 * Layers the customer look over the shared core theme, which gets the preference unchanged.
 */
package com.dorlaren.customer.ui

import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.dorlaren.core.theme.DorlarenTheme
import com.dorlaren.core.theme.ThemePreference

/**
 * The customer app's theme: the core theme with no Material ripple.
 */
@Composable
fun CustomerTheme(
    preference: ThemePreference = ThemePreference.FollowDevice,
    content: @Composable () -> Unit,
) {
    DorlarenTheme(preference) {
        // Providing null here turns off Material 3 ripples, and being inside DorlarenTheme makes
        // this the innermost provider for all of content.
        CompositionLocalProvider(LocalRippleConfiguration provides null, content = content)
    }
}
