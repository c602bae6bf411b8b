package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * The search text field row. Typing, clearing and submitting are handed to the
 * view model; the open callback opens the filter panel.
 */
internal class SearchRowItem(
    private val viewModel: SearchViewModel,
    private val panelOpen: MutableState<Boolean>,
    private val typedText: State<String>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Reading the value here makes this item recompose whenever the typed text changes.
        val text = typedText.value
        // Remembered per view model, so SearchRow keeps the same callback instances across
        // recompositions.
        val onTextChanged: (String) -> Unit = remember(viewModel) { viewModel::onTextChanged }
        val onClear: () -> Unit = remember(viewModel) { viewModel::clearText }
        val onSubmit: () -> Unit = remember(viewModel) { viewModel::submit }
        // This callback only opens the panel; FilterBarItem's callback on the same state also
        // closes it.
        val onOpen: () -> Unit = remember(panelOpen) { { panelOpen.value = true } }
        SearchRow(
            text = text,
            onTextChanged = onTextChanged,
            onClear = onClear,
            onSubmit = onSubmit,
            onOpenPanel = onOpen,
        )
    }
}
