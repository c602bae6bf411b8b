/*
 * Shows the track screen's failure state through BrowseFailure, with the general error description
 * and a retry action that reloads the view model.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.TrackingOutcome
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.LoadState

/** Failure content of the track screen, inside its scrolling page. */
@Composable
internal fun ColumnScope.TrackFailedContent(current: LoadState<TrackingOutcome>, viewModel: TrackViewModel) {
  // current must be LoadState.Failed, and any other state throws ClassCastException here.
  val failed = current as LoadState.Failed
  // Keyed on viewModel, so recompositions reuse one callback instance.
  val reload: TrackReloadCallback = remember(viewModel) { TrackReloadCallback(viewModel) }
  BrowseFailure(failed, stringResource(R.string.customer_track_error_general_desc), reload)
}
