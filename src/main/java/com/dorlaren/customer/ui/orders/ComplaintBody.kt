package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dorlaren.customer.data.ComplaintPageOutcome
import com.dorlaren.customer.ui.browse.BrowseScope

/**
 * Loaded complaint page. The State values are read here, so changes to them recompose this body
 * alone.
 */
@Composable
internal fun ColumnScope.ComplaintBody(
    outcome: ComplaintPageOutcome,
    scope: BrowseScope,
    viewModel: ComplaintViewModel,
    onOpenUrl: (String) -> Unit,
    draft: State<ComplaintDraft>,
    messageDrafts: State<Map<String, String>>,
    busy: State<Boolean>,
    failure: State<ComplaintFailure?>,
) {
    // outcome must be ComplaintPageOutcome.Found; any other outcome throws ClassCastException
    // here.
    ComplaintContent(
        scrollingPage = this,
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
