package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable

import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.town.TownHeader

/**
 * The town heading, with [BrowseActions.onChangeTown] as the way to pick another town.
 */
@Composable
internal fun TownHeaderContent(townName: String, actions: BrowseActions) {
    // Only the change-town callback is handed on, not the whole actions object.
    TownHeader(townName = townName, onOpenTown = actions.onChangeTown)
}
