package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dorlaren.customer.data.ComplaintPageOutcome
import com.dorlaren.customer.ui.browse.BrowseScope

/**
 * Loaded complaint page. The State values are read inside invoke, so changes to them recompose
 * this body without rebuilding the class.
 */
private class ComplaintBody(
    private val outcome: ComplaintPageOutcome,
    private val scope: BrowseScope,
    private val viewModel: ComplaintViewModel,
    private val onOpenUrl: (String) -> Unit,
    private val draft: State<ComplaintDraft>,
    private val messageDrafts: State<Map<String, String>>,
    private val busy: State<Boolean>,
    private val failure: State<ComplaintFailure?>,
) : @Composable (ColumnScope.() -> Unit) {
    @Composable
    override fun invoke(scrollingPage: ColumnScope) {
        // outcome must be ComplaintPageOutcome.Found; any other outcome throws ClassCastException
        // here.
        ComplaintContent(
            scrollingPage = scrollingPage,
            page = (outcome as ComplaintPageOutcome.Found).page,
            timezone = scope.timezone,
            draft = draft.value,
            messageDrafts = messageDrafts.value,
            busy = busy.value,
            failure = failure.value,
            viewModel = viewModel,
            onOpenUrl = onOpenUrl,
        )
    }
}
