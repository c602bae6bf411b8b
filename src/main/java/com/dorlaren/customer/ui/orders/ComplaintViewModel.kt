/*
 * Holds the complaint screen for one order: a load state for the page, a draft for a new
 * complaint, message drafts keyed by complaint id, the last action failure and a session-ended
 * flag. Loads are tagged with an epoch so only the newest result is applied. Photo picks are read
 * one batch after another and appended to the draft up to the page's limit, and picks made while
 * the page loads wait until it arrives. Every write action goes through the runner, clears the
 * failure first and reloads the page after success.
 */
package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.customer.data.ComplaintCategory
import com.dorlaren.customer.data.ComplaintPageModel
import com.dorlaren.customer.data.ComplaintPageOutcome
import com.dorlaren.customer.data.OrdersRepository
import com.dorlaren.customer.data.PhotoRead
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The order's complaints as one screen's worth of loadable state. */
internal class ComplaintViewModel(
    private val orders: OrdersRepository,
    private val orderId: String,
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<ComplaintPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<ComplaintPageOutcome>> = _state.asStateFlow()

    private val _draft = MutableStateFlow(ComplaintDraft())
    val draft: StateFlow<ComplaintDraft> = _draft.asStateFlow()

    /** Per-complaint message drafts, each surviving others' edits and loads. */
    private val _messageDrafts = MutableStateFlow<Map<String, String>>(emptyMap())
    val messageDrafts: StateFlow<Map<String, String>> = _messageDrafts.asStateFlow()

    private val _failure = MutableStateFlow<ComplaintFailure?>(null)
    val failure: StateFlow<ComplaintFailure?> = _failure.asStateFlow()

    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded: StateFlow<Boolean> = _sessionEnded.asStateFlow()

    /**
     * The runner's callback only flags the session as ended; its busy flow is passed straight out.
     */
    private val runner = ActionRunner(viewModelScope) { _sessionEnded.value = true }
    val busy: StateFlow<Boolean> = runner.busy

    private var loadJob: Job? = null
    /**
     * Bumped by each load and by each reload after an action, so a result checks its own number
     * against it and is dropped once a newer read has started.
     */
    private var epoch = 0

    private var photoJob: Job? = null
    /**
     * Captured when a batch starts and bumped after a sent complaint, so reads still running for
     * the old draft are discarded.
     */
    private var photoEpoch = 0
    private var nextPhotoId = 0
    /**
     * Picks made while the state is Loading, handed to takePhotos once a Found page arrives.
     */
    private var pendingUris: List<String> = emptyList()

    /** The loaded page, read live from the current state. */
    private val photoPage: ComplaintPageModel?
        get() = (_state.value as? LoadState.Loaded)?.value?.let {
            (it as? ComplaintPageOutcome.Found)?.page
        }

    fun load() {
        loadJob?.cancel()
        // A reload over already loaded content keeps it on screen, and a failed reload then leaves
        // it in place rather than showing an error.
        val showSpinner = _state.value !is LoadState.Loaded
        if (showSpinner) _state.value = LoadState.Loading
        val mine = ++epoch
        loadJob = viewModelScope.launch { read(mine, keepOnFailure = !showSpinner) }
    }

    private suspend fun read(mine: Int, keepOnFailure: Boolean) {
        orders.loadComplaintPage(orderId)
            .onSuccess {
                if (mine != epoch) return@onSuccess
                _state.value = LoadState.Loaded(it)
                (it as? ComplaintPageOutcome.Found)?.page?.let(::takePending)
                    ?: run { pendingUris = emptyList() }
            }
            .onFailure { error ->
                if (mine != epoch) return@onFailure
                when {
                    // A session error ends the session even during a background reload, and in
                    // that case the pending picks are kept.
                    isSessionError(error) -> _sessionEnded.value = true
                    !keepOnFailure -> {
                        _state.value = failedFrom(error)
                        pendingUris = emptyList()
                    }
                }
            }
    }

    fun setCategory(category: ComplaintCategory) =
        _draft.update { it.copy(category = category) }

    fun setText(text: String) = _draft.update { it.copy(text = text) }

    fun setMessageDraft(complaintId: String, text: String) =
        _messageDrafts.update { it + (complaintId to text) }

    /** Picks beyond the page's photo limit are dropped. While the page is still
     * loading the picks wait. */
    fun addPhotos(uris: List<String>) {
        if (uris.isEmpty()) return
        val page = photoPage
        when {
            page != null -> takePhotos(uris, page)
            // With the page failed, or loaded without a Found page, the picks are ignored.
            _state.value is LoadState.Loading -> pendingUris = pendingUris + uris
        }
    }

    private fun takePending(page: ComplaintPageModel) {
        val pending = pendingUris
        // Cleared before reading so that picks queued during this call start a new list.
        pendingUris = emptyList()
        if (pending.isNotEmpty()) takePhotos(pending, page)
    }

    private fun takePhotos(uris: List<String>, page: ComplaintPageModel) {
        // With a limit of 5, 3 photos held and 4 picks: room is 2, two are read and tooMany
        // becomes true; the floor of 0 keeps take from getting a negative count.
        val room = (page.photoLimit - _draft.value.photos.size).coerceAtLeast(0)
        val taken = uris.take(room)
        // Each new batch replaces the previous batch's tooMany and refusal.
        _draft.update { it.copy(tooMany = taken.size < uris.size, refusal = null) }
        if (taken.isEmpty()) return
        val mine = photoEpoch
        val previous = photoJob
        photoJob = viewModelScope.launch {
            // Waiting for the previous batch keeps photos in pick order and ids rising.
            previous?.join()
            for (uri in taken) {
                val outcome = orders.readPhoto(uri, page.photoTypes)
                // A sent draft voids reads still in flight.
                if (mine != photoEpoch) return@launch
                when (outcome) {
                    is PhotoRead.Ready -> {
                        // Room was counted when the batch was picked, before earlier batches
                        // finished, so the limit is checked again here and the rest of the batch
                        // is dropped once it is reached.
                        if (_draft.value.photos.size >= page.photoLimit) break
                        val id = nextPhotoId++
                        _draft.update {
                            it.copy(photos = it.photos + PhotoChoice(id, outcome.photo))
                        }
                    }
                    PhotoRead.WrongType ->
                        _draft.update { it.copy(refusal = PhotoRefusal.WrongType) }
                    PhotoRead.TooLarge ->
                        _draft.update { it.copy(refusal = PhotoRefusal.TooLarge) }
                    // Unreadable picks are skipped without setting a refusal.
                    PhotoRead.Unreadable -> Unit
                }
            }
        }
    }

    /**
     * Removing a photo also clears the over-limit and refusal notices.
     */
    fun removePhoto(id: Int) = _draft.update {
        it.copy(photos = it.photos.filterNot { photo -> photo.id == id }, tooMany = false,
            refusal = null)
    }

    private fun act(
        complaintId: String?,
        action: ComplaintAction,
        block: suspend () -> Result<Unit>,
        onDone: () -> Unit = {},
    ) {
        // The reload after success runs inside the runner with a fresh epoch, so an older load is
        // cancelled and its late result is voided, and a failed reload keeps the current page.
        runner.run(
            action = block,
            onStart = { _failure.value = null },
            onSuccess = {
                onDone()
                loadJob?.cancel()
                read(++epoch, keepOnFailure = true)
            },
            onFailure = { _, detail ->
                _failure.value = ComplaintFailure(complaintId, action, detail)
            },
        )
    }

    /** Send a complaint; the prose clears only on success. */
    fun submit() {
        val form = _draft.value
        // Without a category or with blank text nothing is sent; the photos are sent as they
        // stand, even if reads are still running.
        val category = form.category ?: return
        val text = form.text.trim()
        if (text.isEmpty()) return
        act(null, ComplaintAction.Create, {
            orders.createComplaint(orderId, category.wire, text, form.photos.map { it.photo })
        }, {
            photoEpoch++ // voids picks in flight for the sent draft
            _draft.value = ComplaintDraft()
        })
    }

    fun addMessage(complaintId: String) {
        // A complaint with no draft counts as empty, and its draft is removed only after the
        // message is sent.
        val text = _messageDrafts.value[complaintId].orEmpty().trim()
        if (text.isEmpty()) return
        act(complaintId, ComplaintAction.Message, {
            orders.addComplaintMessage(complaintId, text)
        }, { _messageDrafts.update { it - complaintId } })
    }

    /**
     * Reopen and withdraw keep no drafts, so they have no extra step on success beyond the reload.
     */
    fun reopen(complaintId: String) =
        act(complaintId, ComplaintAction.Reopen, { orders.reopenComplaint(complaintId) })

    fun withdraw(complaintId: String) =
        act(complaintId, ComplaintAction.Withdraw, { orders.withdrawComplaint(complaintId) })
}
