/*
 * Builds the theme picker by passing every ThemePreference entry to the generic RadioChoiceSection
 * with a localized label for each, while the caller holds the current choice and handles changes.
 */
package com.dorlaren.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.R
import com.dorlaren.core.theme.ThemePreference

/**
 * The when has no else branch, so a new ThemePreference entry will not compile until it gets a
 * label here.
 */
private fun ThemePreference.labelRes(): Int = when (this) {
    ThemePreference.FollowDevice -> R.string.core_theme_device
    ThemePreference.Light -> R.string.core_theme_light
    ThemePreference.Dark -> R.string.core_theme_dark
}

/**
 * A radio-choice picker for the app's theme preference (follow device /
 * light / dark).
 */
@Composable
fun ThemePreferenceSection(
    selected: ThemePreference,
    onSelect: (ThemePreference) -> Unit,
) {
    RadioChoiceSection(
        title = stringResource(R.string.core_theme_section),
        choices = ThemePreference.entries,
        selected = selected,
        labelOf = { stringResource(it.labelRes()) },
        onSelect = onSelect,
        description = stringResource(R.string.core_theme_hint),
    )
}
