package com.dorlaren.customer.ui.checkout

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.core.ui.formatCount

const val CHECKOUT_STEP_COUNT = 4
private const val MILLIS_PER_SECOND = 1000L

/** Renders the text, formatting the count for counted resources. */
@Composable
fun UiText.resolve(): String = when (this) {
    is UiText.Res -> stringResource(id)
    is UiText.Plain -> text
    is UiText.ResCount -> stringResource(id, formatCount(count))
}

/** Maps a failed API call to UI copy: the server's message when present, else [fallback]. */
internal fun failureText(error: Throwable, @StringRes fallback: Int): UiText =
    ApiErrorMessage.from(error)?.let { UiText.Plain(it) } ?: UiText.Res(fallback)
