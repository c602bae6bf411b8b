package com.dorlaren.customer.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.data.toModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the Favorites screen.
 *
 * Account-scoped: the list is loaded on sign-in, and [reset] clears it
 * on sign-out. A removal must be confirmed by the server before it
 * disappears from the screen.
 */
internal class FavoritesViewModel(
  private val repository: CustomerRepository,
  private val signedIn: StateFlow<Boolean>,
  private val townId: String,
  private val timezone: String,
) : ViewModel() {

  private val _state = MutableStateFlow<LoadState<FavoritesData>>(LoadState.Loading)
  val state: StateFlow<LoadState<FavoritesData>> = _state.asStateFlow()

  /**
   * In-flight work: the current full load, and one removal per
   * favorite id. Starting a load cancels all of it.
   */
  private var loadJob: Job? = null
  private val removing = mutableMapOf<String, Job>()

  private val _removeFailure = MutableStateFlow<ActionFailure?>(null)
  val removeFailure: StateFlow<ActionFailure?> = _removeFailure.asStateFlow()

  private val _sessionExpired = MutableStateFlow(false)
  val sessionExpired: StateFlow<Boolean> = _sessionExpired.asStateFlow()

  init {
    // Reload on sign-in, clear on sign-out.
    viewModelScope.launch {
      // A StateFlow gives a new collector its current value and skips repeats, so this loads or
      // resets once right away and again only when sign-in changes.
      signedIn.collect { signedIn ->
        if (signedIn) load() else reset()
      }
    }
  }

  private fun endWhatIsInFlight() {
    loadJob?.cancel()
    removing.values.forEach { it.cancel() }
    removing.clear()
    _removeFailure.value = null
  }

  /** Cancel all in-flight work and drop the list and errors. */
  internal fun reset() {
    endWhatIsInFlight()
    _sessionExpired.value = false
    _state.value = LoadState.Loading
  }

  fun load() {
    endWhatIsInFlight()
    _sessionExpired.value = false
    _state.value = LoadState.Loading
    loadJob = viewModelScope.launch {
      repository.listAllFavorites(townId)
        .onSuccess { favorites ->
          _state.value = LoadState.Loaded(
            FavoritesData(
              stores = favorites
                .filter { it.item_type == "store" }
                .map { FavoriteItem(it.id, it.store?.toModel(timezone)) },
              products = favorites
                .filter { it.item_type == "product" }
                .map { FavoriteItem(it.id, it.product?.toModel()) },
            ),
          )
        }
        .onFailure { error ->
          if (isSessionError(error)) {
            // State is left as is here; the expired flag carries the outcome.
            _sessionExpired.value = true
          } else {
            _state.value = failedFrom(error)
          }
        }
    }
  }

  /**
   * Remove a favorite once the server confirms the delete. Re-entry
   * for the same id is dropped; the row drops out of the list on
   * success.
   */
  fun remove(favoriteId: String) {
    if (removing.containsKey(favoriteId)) return
    _removeFailure.value = null
    val job = viewModelScope.launch {
      repository.removeFavorite(favoriteId)
        .onSuccess {
          // Free the id first, so a later removal is allowed even when the list is not loaded.
          removing.remove(favoriteId)
          // No list is on screen, so there is no row to drop.
          val current = _state.value as? LoadState.Loaded<FavoritesData> ?: return@onSuccess
          _state.value = LoadState.Loaded(current.value.without(favoriteId))
        }
        .onFailure { error ->
          removing.remove(favoriteId)
          val details = ApiErrorMessage.details(error)
          if (isSessionError(details)) {
            _sessionExpired.value = true
          } else {
            // The message is null when the error has no details.
            _removeFailure.value = ActionFailure(details?.message)
          }
        }
    }
    // Launch can run the body to completion before returning, so register only a job that is still
    // running; a finished one left in the map would block every later removal of this id.
    if (job.isActive) removing[favoriteId] = job
  }
}
