package com.dorlaren.core.theme

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Whether the user has device animations on: `false` when the animator duration scale
 * is set to zero.
 */
@Composable
fun animationsEnabled() = Settings.Global.getFloat(
  LocalContext.current.contentResolver,
  Settings.Global.ANIMATOR_DURATION_SCALE,
  1f,
) != 0f
