/*
 * Holds two shared composable lambdas, each drawing an outlined Material icon whose content
 * description is read from string resources during composition.
 */
package com.dorlaren.customer.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R

/**
 * Top bar icons for the main screen, held once so they are not recreated on recomposition.
 */
object `ComposableSingletons$MainScreenKt` {
  /**
   * Globe icon, labelled with the language string so screen readers announce it by that text.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Language,
        contentDescription = stringResource(R.string.customer_top_bar_language)
    )
  }

  /**
   * Account icon, built the same way with the account string.
   */
  internal val lambda_2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.AccountCircle,
        contentDescription = stringResource(R.string.customer_top_bar_account)
    )
  }
}
