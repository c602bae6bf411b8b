/*
 * Lets a signed-in customer rate a store order by picking stars, writing text and choosing tags,
 * and lets them view or edit a review they already left. ReviewScreen gets a ReviewViewModel for
 * this scope and order and collects its state flows. It starts loading once the user is signed in
 * and leaves through onBack when the view model emits a saved event. It then shows signed-out,
 * loading, failed, not-found or found content. For a found page, ReviewContent chooses between a
 * new-review form, a read-only existing review, an edit form or an ineligible notice. ReviewForm
 * sends star, text and tag changes to the view model, which keeps the draft, so each edit reaches
 * the UI only through the collected draft flow.
 */
package com.dorlaren.customer.ui.orders

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.ReviewPageModel
import com.dorlaren.customer.data.ReviewPageOutcome
import com.dorlaren.customer.data.ReviewTagResponse
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.checkout.FormField
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.LoadingState
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.OneShotEventEffect
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.RatingFull
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.effects.dorlarenPress

import kotlinx.coroutines.flow.StateFlow

@Composable
internal fun ReviewScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    orderId: String,
    onOpenAccount: () -> Unit,
    onBack: () -> Unit,
    onHome: () -> Unit,
) {
    // The key combines the scope key and orderId, so opening another order or scope creates a
    // separate view model instead of reusing one built for a different orderId, since the factory
    // only runs when no instance exists for that key.
    val viewModel: ReviewViewModel = viewModel(
        key = "review-${scope.key}-$orderId",
        factory = viewModelFactory { initializer { ReviewViewModel(repository.orders, orderId) } },
    )
    val isSignedIn by signedIn.collectAsState()
    val state by viewModel.state.collectAsState()
    val draft by viewModel.draft.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val notice by viewModel.failure.collectAsState()
    val sessionEnded by viewModel.sessionEnded.collectAsState()

    // Keyed on isSignedIn, so signing in while the screen is open restarts the effect and calls
    // load; signing out cancels nothing and loads nothing, and signing in again calls load again.
    LaunchedEffect(viewModel, isSignedIn) {
        if (isSignedIn) viewModel.load()
    }
    // Each saved event closes the screen exactly as the top bar's back button would.
    OneShotEventEffect(viewModel.saved) { onBack() }

    Scaffold(
        topBar = { ScreenTopBar(title = "", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        val modifier = Modifier.padding(inner)
        // Sign-in is checked first, so a signed-out user or an ended session shows the account
        // prompt even when the page has already loaded.
        when {
            !isSignedIn || sessionEnded -> ScrollingPage(modifier) { SignedOutContent(onOpenAccount) }
            state is LoadState.Loading -> ScrollingPage(modifier) { ReviewLoadingContent() }
            state is LoadState.Failed -> ScrollingPage(modifier) {
                // The explicit cast is needed because state is a delegated property, which Kotlin
                // cannot smart cast after the is check.
                LoadFailedContent(state = state as LoadState.Failed, viewModel = viewModel)
            }
            state is LoadState.Loaded -> {
                val outcome = (state as LoadState.Loaded<ReviewPageOutcome>).value
                when (outcome) {
                    // NotFoundState gets the padding modifier directly and is not wrapped in
                    // ScrollingPage like the other branches.
                    ReviewPageOutcome.NotFound -> NotFoundState(onHome = onHome, modifier = modifier)
                    is ReviewPageOutcome.Found -> {
                        val page = outcome.page
                        ScrollingPage(modifier) {
                            ReviewContent(
                                page = page,
                                draft = draft,
                                busy = busy,
                                // A failed save without the server's words gets the generic text.
                                notice = notice?.let { it.serverMessage ?: stringResource(R.string.customer_review_submit_error) },
                                tagChoices = page.tagChoices,
                                viewModel = viewModel,
                                onBack = onBack,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun ColumnScope.ReviewContent(
    page: ReviewPageModel,
    draft: ReviewDraft,
    busy: Boolean,
    notice: String?,
    tagChoices: List<ReviewTagResponse>,
    viewModel: ReviewViewModel,
    onBack: () -> Unit,
) {
    // Marked as a heading so screen readers can jump to it.
    Text(
        text = stringResource(R.string.customer_review_heading, page.storeName),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.headlineSmall,
        modifier = Modifier.fillMaxWidth().semantics { heading() },
    )
    Text(
        text = stringResource(R.string.customer_review_order_label, orderNumberText(page.storeOrderNumber)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // Any save failure message is shown above every branch below, including the read-only existing
    // review.
    if (notice != null) {
        AlertNotice(message = notice)
    }
    val existing = page.existing
    // Branch order matters: canReview wins even when an existing review is present, so such a page
    // always shows the new-review form. Only pages that cannot be reviewed fall through to the
    // existing-review or ineligible branches.
    when {
        page.canReview -> {
            // Only the first submission shows the transparency notice and a Later button that
            // simply goes back without saving.
            ReviewForm(draft, busy, page.tagChoices, page.maxTags, viewModel, R.string.customer_review_submit_button, showTransparencyNotice = true)
            SecondaryAction(
                text = stringResource(R.string.customer_review_later_button),
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // A page with an existing review and a draft not in editing mode shows the review
        // read-only.
        existing != null && !draft.editing -> {
            InfoCard {
                SectionTitle(stringResource(R.string.customer_review_already_reviewed_heading))
                RatingFull(existing.stars)
                // Text that is null or only whitespace is omitted rather than rendered as an empty
                // line.
                existing.text?.takeIf { it.isNotBlank() }?.let { text ->
                    Text(text = text, style = MaterialTheme.typography.bodyMedium)
                }
                if (existing.tags.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.customer_review_tags_heading),
                        color = MaterialTheme.dorlarenColors.textMuted,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // Tags are shown by label only, joined into one line.
                    Text(
                        text = joinedParts(existing.tags.map { it.label }),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                existing.reply?.let { reply ->
                    Text(
                        text = stringResource(R.string.customer_review_reply_heading),
                        color = MaterialTheme.dorlarenColors.textMuted,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(text = reply.text, style = MaterialTheme.typography.bodyMedium)
                }
                // This branch is left for the edit form below once the draft reports editing; the
                // button asks the view model to start editing.
                SecondaryAction(
                    text = stringResource(R.string.customer_review_edit_button),
                    onClick = viewModel::startEditing,
                )
            }
        }
        // Reached only when an existing review is present and draft.editing is true.
        existing != null -> {
            SectionTitle(stringResource(R.string.customer_review_edit_heading))
            ReviewForm(draft, busy, tagChoices, page.maxTags, viewModel, R.string.customer_review_save_button, showTransparencyNotice = false)
        }
        else -> {
            // A page that is neither reviewable nor already reviewed offers only a way back to the
            // order.
            AlertNotice(message = stringResource(R.string.customer_review_not_eligible_message))
            PrimaryAction(
                text = stringResource(R.string.customer_review_back_to_order),
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun ReviewForm(
    draft: ReviewDraft,
    busy: Boolean,
    tagChoices: List<ReviewTagResponse>,
    maxTags: Int,
    viewModel: ReviewViewModel,
    @StringRes submitLabel: Int,
    showTransparencyNotice: Boolean,
) {
    // Every input is disabled while busy, so the draft cannot change while a save is in flight.
    StarInput(selected = draft.stars, enabled = !busy, onChange = viewModel::setStars)
    FormField(
        value = draft.text,
        onValueChange = viewModel::setText,
        label = stringResource(R.string.customer_review_text_label),
        enabled = !busy,
        singleLine = false,
    )
    ReviewTagPicker(
        choices = tagChoices,
        maxTags = maxTags,
        selected = draft.tagIds,
        enabled = !busy,
        onToggle = viewModel::toggleTag,
    )
    if (showTransparencyNotice) {
        Text(
            text = stringResource(R.string.customer_review_transparency_notice),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Saving is blocked while busy and while the star count is below REVIEW_STARS_MIN. An unset
    // rating under that minimum therefore leaves the button disabled even if text or tags are
    // filled in.
    PrimaryAction(
        text = stringResource(submitLabel),
        onClick = viewModel::save,
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy && draft.stars >= REVIEW_STARS_MIN,
    )
}

/**
 * Five-star selector — each star is a selectable radio that announces a rating label.
 */
@Composable
fun StarInput(selected: Int, enabled: Boolean, onChange: (Int) -> Unit) {
    // selectableGroup plus the legend lets accessibility services treat the stars as a single
    // labelled radio group.
    val legend = stringResource(R.string.customer_rating_legend)
    Row(
        modifier = Modifier.selectableGroup().semantics { contentDescription = legend },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
    ) {
        // One touch-sized radio per value from REVIEW_STARS_MIN to REVIEW_STARS_MAX inclusive.
        // Tapping the already-selected star calls onChange with the same value, so a rating cannot
        // be cleared here.
        for (star in REVIEW_STARS_MIN..REVIEW_STARS_MAX) {
            // Each star announces its own number, while the icon below has no description so it is
            // not read twice.
            val starLabel = stringResource(R.string.customer_rating_rate_star, formatCount(star))
            Row(
                modifier = Modifier
                    .size(DorlarenSize.touch)
                    .dorlarenPress(enabled = enabled)
                    .selectable(
                        selected = selected == star,
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = { onChange(star) },
                    )
                    .semantics { contentDescription = starLabel },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    modifier = Modifier.size(DorlarenSize.iconLarge),
                    tint = if (selected >= star) {
                        MaterialTheme.dorlarenColors.starFilled
                    } else {
                        MaterialTheme.dorlarenColors.starEmpty
                    },
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReviewTagPicker(
    choices: List<ReviewTagResponse>,
    maxTags: Int,
    selected: List<String>,
    enabled: Boolean,
    onToggle: (String) -> Unit,
) {
    // With no tag choices the picker renders nothing, not even its heading.
    if (choices.isEmpty()) return
    // With maxTags = 3 and three tags selected, atLimit is true. With maxTags = 0 it is always
    // true, so no unselected chip can be chosen.
    val atLimit = selected.size >= maxTags
    SectionTitle(stringResource(R.string.customer_review_tags_heading))
    Text(
        text = stringResource(R.string.customer_review_tags_helper, formatCount(maxTags)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // Chips wrap onto new lines when they do not fit the width.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        for (tag in choices) {
            // Membership is checked by tag id against the draft's selected id list.
            val isSelected = selected.contains(tag.id)
            // onToggle receives only the id; whether that adds or removes the tag is decided in
            // the view model.
            FilterChip(
                selected = isSelected,
                // Only block adding a new tag at the limit; unselecting is always allowed.
                enabled = enabled && (isSelected || !atLimit),
                onClick = { onToggle(tag.id) },
                label = { ReviewTagLabel(tag) },
                modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress(enabled = enabled && (isSelected || !atLimit)),
            )
        }
    }
}

/** Shown when signed out or the session has ended; leads to the account. */
@Composable
private fun SignedOutContent(onOpenAccount: () -> Unit) {
    // Reuses the orders area's signed-out message, and the prompt opens the account screen.
    SignedOutPrompt(stringResource(R.string.customer_orders_signed_out_message), onOpenAccount)
}

@Composable
private fun ReviewLoadingContent() {
    // Shown while the review page is loading.
    LoadingState()
}

/** The review page could not be read; Retry loads it again. */
@Composable
private fun LoadFailedContent(state: LoadState.Failed, viewModel: ReviewViewModel) {
    // The error text is the order detail load message, and Retry calls the same load used when
    // first signing in.
    BrowseFailure(state, stringResource(R.string.customer_order_detail_load_error), viewModel::load)
}

/** A tag chip's text. */
@Composable
private fun ReviewTagLabel(tag: ReviewTagResponse) {
    // Shows the label only; the id stays internal to selection.
    Text(tag.label)
}
