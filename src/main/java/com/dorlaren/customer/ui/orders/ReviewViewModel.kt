/*
 * Holds the review screen's page load state and an editable review draft, and sends the draft as a
 * new or updated review. toggleTag, startEditing and save read the page only from a Loaded Found
 * state, so they do nothing until load() has produced one. Each edit replaces the draft flow's
 * value with a modified copy. save() passes the request to runner, whose callbacks clear or set
 * failure and raise saved; session errors from load or the runner set sessionEnded.
 */
package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.OrdersRepository
import com.dorlaren.customer.data.ReviewPageModel
import com.dorlaren.customer.data.ReviewPageOutcome
import com.dorlaren.customer.data.ReviewTagResponse
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.components.OneShotEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The review screen's whole state and actions: loading the page, the draft being edited and saving it.
 *
 * **Tag budget:** [ReviewPageModel.maxTags] is the tag budget; toggling stops adding tags once the draft
 * holds that many, and a budget of 0 or less offers no tags to edit.
 */
internal class ReviewViewModel(
    private val orders: OrdersRepository,
    private val orderId: String,
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<ReviewPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<ReviewPageOutcome>> = _state.asStateFlow()

    private val _draft = MutableStateFlow(ReviewDraft())
    val draft: StateFlow<ReviewDraft> = _draft.asStateFlow()

    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()
    val saved = OneShotEvents<Saved>()
    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded: StateFlow<Boolean> = _sessionEnded.asStateFlow()

    private val runner = ActionRunner(viewModelScope, onSessionEnded = { _sessionEnded.value = true })
    val busy: StateFlow<Boolean> = runner.busy

    private var loadJob: Job? = null
    /**
     * Each load() increments epoch and captures the new value, and a result whose captured value
     * differs is discarded. For example, after two loads in a row the first holds 1 and the second
     * 2, so if the first still completes, 1 != 2 and the state keeps the second load's result.
     */
    private var epoch = 0

    fun load() {
        loadJob?.cancel()
        _state.value = LoadState.Loading
        val myEpoch = ++epoch
        loadJob = viewModelScope.launch {
            orders.loadReviewPage(orderId).fold(
                onSuccess = { if (myEpoch == epoch) _state.value = LoadState.Loaded(it) },
                onFailure = { error ->
                    if (myEpoch != epoch) return@fold
                    if (isSessionError(error)) _sessionEnded.value = true
                    else _state.value = failedFrom(error)
                },
            )
        }
    }

    /**
     * Null unless the state is Loaded with a Found outcome, which turns the page-dependent actions
     * into no-ops until then.
     */
    private val page: ReviewPageModel?
        get() = (_state.value as? LoadState.Loaded)?.value
            ?.let { it as? ReviewPageOutcome.Found }
            ?.page

    /** The choosable set when editing: kept tags that are not offered choices, plus every offered choice. */
    fun editChoices(page: ReviewPageModel): List<ReviewTagResponse> =
        if (page.maxTags <= 0) emptyList()
        else page.existing?.tags.orEmpty().filter { kept ->
            page.tagChoices.none { it.id == kept.id }
        } + page.tagChoices

    fun setStars(stars: Int) {
        // Stars outside REVIEW_STARS_MIN..REVIEW_STARS_MAX are ignored, leaving the draft
        // unchanged.
        if (stars in REVIEW_STARS_MIN..REVIEW_STARS_MAX) _draft.value = _draft.value.copy(stars = stars)
    }

    fun setText(text: String) {
        _draft.value = _draft.value.copy(text = text)
    }

    fun toggleTag(tagId: String) {
        val page = page ?: return
        val value = _draft.value
        _draft.value = value.copy(
            tagIds = when {
                // Removal is always allowed, while adding happens only below the budget. With
                // maxTags 2 and draft [a, b], toggling c keeps [a, b] and toggling a gives [b].
                tagId in value.tagIds -> value.tagIds - tagId
                value.tagIds.size < page.maxTags -> value.tagIds + tagId
                else -> value.tagIds // at the tag budget
            }
        )
    }

    fun startEditing() {
        val page = page ?: return
        val existing = page.existing ?: return
        // Seeds the draft from the saved review. Tags are dropped when the budget is 0 or less,
        // matching editChoices offering none, and editing = true makes save() update instead of
        // create.
        _draft.value = ReviewDraft(
            stars = existing.stars,
            text = existing.text.orEmpty(),
            tagIds = if (page.maxTags > 0) existing.tags.map { it.id } else emptyList(),
            editing = true,
        )
    }

    fun save() {
        val page = page ?: return
        val value = _draft.value
        // A draft with out-of-range stars is not sent; save returns before calling the runner, so
        // failure is left as it was.
        if (value.stars !in REVIEW_STARS_MIN..REVIEW_STARS_MAX) return
        val existing = page.existing
        // An update needs both an existing review and startEditing; with an existing review but no
        // editing flag, save creates a new one. For an update, tags are sent only when editChoices
        // is non-empty, so with maxTags 0 an update sends no tags.
        val isPut = existing != null && value.editing
        // No tags are sent when no choices apply, for example a create with no offered tags.
        val choices = if (if (isPut) editChoices(page).isNotEmpty() else page.tagChoices.isNotEmpty()) value.tagIds else emptyList()
        runner.run(
            action = {
                if (existing != null && isPut) {
                    orders.updateReview(existing.id, value.stars, value.text, choices)
                } else {
                    orders.createReview(orderId, value.stars, value.text, choices)
                }
            },
            onStart = { _failure.value = null },
            onSuccess = { saved.raise(Saved) },
            onFailure = { _, serverMessage ->
                _failure.value = ActionFailure(serverMessage)
            },
        )
    }
}
