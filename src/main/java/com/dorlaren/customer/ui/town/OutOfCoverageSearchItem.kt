package com.dorlaren.customer.ui.town

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.dorlaren.core.ui.TownSearchField
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * The caller owns the query state, and each edit is written straight back to it.
 */
@Composable
internal fun LazyItemScope.OutOfCoverageSearchItem(
    query: MutableState<String>,
) {
    // Reading through the delegate makes this item recompose on every query change.
    val searchText by query
    // Keyed on the state holder rather than its value, so typing keeps the same callback. A
    // new state object gets a new one.
    val onSearchTextChange = remember(query) {
        { value: String ->
            query.value = value
        }
    }
    TownSearchField(
        query = searchText,
        onQueryChange = onSearchTextChange,
        labelRes = R.string.customer_town_search_label,
        placeholderRes = R.string.customer_town_search_placeholder,
        clearContentDescriptionRes = R.string.customer_search_field_clear,
        modifier = Modifier
            .dorlarenPress()
    )
}
