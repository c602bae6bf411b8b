package com.dorlaren.customer.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the notifications feed: a cursor-paged feed from `repository.listNotifications`,
 * tap-to-open marking a line read (optimistic), and mark-all-read. Loads on sign-in and resets
 * on sign-out.
 *
 * Mark-all calls the API before local state moves; a failure surfaces its server message and
 * leaves the lines untouched. A tap always marks the line read optimistically.
 */
internal class NotificationsViewModel(
    private val repository: CustomerRepository,
    private val signedIn: StateFlow<Boolean>,
    private val timezone: String,
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<NotificationsData>>(LoadState.Loading)
    val state: StateFlow<LoadState<NotificationsData>> = _state.asStateFlow()

    /** Load-more and mark-all failures surface here. */
    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    private val _sessionExpired = MutableStateFlow(false)
    val sessionExpired: StateFlow<Boolean> = _sessionExpired.asStateFlow()

    private var loadJob: Job? = null
    private var moreJob: Job? = null
    private var markAllJob: Job? = null

    /** Notification ids with a `markNotificationRead` in flight — at most one POST per line tap. */
    private val opening = mutableSetOf<String>()

    init {
        viewModelScope.launch {
            // StateFlow hands its current value to a new collector, so a user already signed in at
            // construction gets a load straight away; each later sign-in reloads and each sign-out
            // resets.
            signedIn.collect { if (it) load() else reset() }
        }
    }

    private fun endWhatIsInFlight() {
        // Cancelling every tracked job keeps a response from before a reset or reload from writing
        // into the fresh state. Single-line marks from open() are not tracked and keep running.
        loadJob?.cancel(); moreJob?.cancel(); markAllJob?.cancel()
        _failure.value = null
    }

    /** Drop everything back to a clean first-open state (also called on sign-out). */
    internal fun reset() {
        endWhatIsInFlight()
        _sessionExpired.value = false
        _state.value = LoadState.Loading
    }

    /** (Re)load the first page and reset paging. */
    fun load() {
        endWhatIsInFlight()
        _sessionExpired.value = false
        _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            repository.listNotifications(null, timezone).fold(
                onSuccess = { page ->
                    _state.value = LoadState.Loaded(
                        NotificationsData(
                            lines = page.lines,
                            nextCursor = page.nextCursor,
                            unreadCount = page.unreadCount,
                        ),
                    )
                },
                onFailure = { t ->
                    if (isSessionError(t)) {
                        // A session error leaves the state at Loading and raises the flag rather
                        // than showing a failed feed.
                        _sessionExpired.value = true
                    } else {
                        _state.value = failedFrom(t)
                    }
                },
            )
        }
    }

    /** Fetch and append the next page (no-op when there is no next cursor or a page is loading). */
    fun loadMore() {
        val snapshot = (_state.value as? LoadState.Loaded)?.value ?: return
        val cursor = snapshot.nextCursor ?: return
        // Together with setting loadingMore below, this keeps one next-page fetch at a time. A
        // second call returns here until the first finishes.
        if (snapshot.loadingMore) return
        _failure.value = null
        _state.value = LoadState.Loaded(snapshot.copy(loadingMore = true))
        moreJob = viewModelScope.launch {
            repository.listNotifications(cursor, timezone).fold(
                onSuccess = { page ->
                    val current = (_state.value as? LoadState.Loaded)?.value
                    if (current != null) {
                        // Guard the seam against a cursor-page boundary duplicate.
                        val seen = current.lines.map { it.id }.toSet()
                        // This builds on the state as it is now, not the earlier snapshot, so
                        // lines marked read by open() during the fetch stay read.
                        _state.value = LoadState.Loaded(
                            current.copy(
                                lines = current.lines + page.lines.filter { it.id !in seen },
                                nextCursor = page.nextCursor,
                                unreadCount = page.unreadCount,
                                loadingMore = false,
                            ),
                        )
                    }
                },
                onFailure = { t ->
                    (_state.value as? LoadState.Loaded)?.value?.let {
                        // Clearing loadingMore on failure lets the next loadMore retry the same
                        // cursor.
                        _state.value = LoadState.Loaded(it.copy(loadingMore = false))
                    }
                    val details = ApiErrorMessage.details(t)
                    if (isSessionError(details)) _sessionExpired.value = true
                    else _failure.value = ActionFailure(details?.message)
                },
            )
        }
    }

    /**
     * Tap a line: mark it read immediately in the loaded feed (optimistic) and tell the backend.
     */
    fun open(id: String) {
        val snapshot = (_state.value as? LoadState.Loaded)?.value
        if (snapshot != null) {
            // The optimistic mark is applied on every tap, even while a POST for this id is still
            // running.
            _state.value = LoadState.Loaded(snapshot.withRead(id))
        }
        // At most one single-line POST per notification id in flight: a repeated tap is read,
        // not a second call.
        if (!opening.add(id)) return
        // The id leaves the set on both success and failure, so a later tap can post again.
        viewModelScope.launch {
            repository.markNotificationRead(id).fold(
                onSuccess = { opening.remove(id) },
                onFailure = { t ->
                    // A failed mark stays optimistic for this visit; the next load re-reads the truth.
                    opening.remove(id)
                    if (isSessionError(t)) _sessionExpired.value = true
                },
            )
        }
    }

    /** Mark every line read — server first, local after; a second tap while one is in flight is a no-op. */
    fun markAllRead() {
        // Only an active job blocks a new call, so after a finished or failed run a new tap starts
        // another request.
        if (markAllJob?.isActive == true) return
        _failure.value = null
        markAllJob = viewModelScope.launch {
            repository.markAllNotificationsRead().fold(
                onSuccess = {
                    (_state.value as? LoadState.Loaded)?.value?.let {
                        // Applied to the feed as it is when the server confirms, so pages appended
                        // meanwhile are marked read too.
                        _state.value = LoadState.Loaded(it.withAllRead())
                    }
                },
                onFailure = { t ->
                    val details = ApiErrorMessage.details(t)
                    if (isSessionError(details)) _sessionExpired.value = true
                    else _failure.value = ActionFailure(details?.message)
                },
            )
        }
    }
}
