/*
 * Compose views for a screen's titles and its empty, failure, not-found, loading and error states.
 * EmptyState and IllustrationCircle both draw an emblem: a surface2 circle with a gold-ring border
 * that holds a remote image looked up by key. FailureState and NotFoundState use
 * IllustrationCircle with fixed keys, so each state draws no image when its key has no
 * illustration. The two static composition locals let an ancestor provide a home action and a
 * clock. FailureState reads LocalHomeAction as a default argument, so the action in effect is the
 * one provided where FailureState is composed.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldRingBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.RemoteThumbnail
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress
import java.time.Instant

/**
 * Home action used as the default secondary action of [FailureState]; null hides that button.
 */
val LocalHomeAction = staticCompositionLocalOf<(() -> Unit)?> { null }

/**
 * The clock screens read "now" from, so a caller can provide another one; the system clock by
 * default.
 */
val LocalNow = staticCompositionLocalOf<() -> Instant> { { Instant.now() } }

/** Bold full-width screen title, marked as a heading for accessibility. */
@Composable
fun ScreenTitle(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so any padding it adds is applied before fillMaxWidth,
    // and the title fills the width left inside that padding.
    Text(
        text,
        modifier = modifier
            .fillMaxWidth()
            .semantics { heading() },
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.headlineSmall,
    )
}

/**
 * Empty-content view: an emblem (an illustration or an icon), a bold title and an optional
 * description, centred in one column.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    /** Optional illustration key drawn in a gold-ring emblem in place of the glyph. */
    illustrationKey: String? = null,
) {
    val dorlarenColors = MaterialTheme.dorlarenColors
    // A null key and a key with no entry both give null, and both fall back to the icon; for
    // example, key "x" with no illustration shows the icon.
    val illustration = illustrationKey?.let { Illustrations.of(it) }
    // Chained paddings add up, so the column gets lg on both sides, sectionLarge on top and sm at
    // the bottom. spacedBy puts sm only between children that are present.
    Column(
        modifier
            .fillMaxWidth()
            .padding(horizontal = DorlarenSpacing.lg)
            .padding(top = DorlarenSpacing.sectionLarge, bottom = DorlarenSpacing.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // The surface2 circle of fixed emptyStateIcon size is drawn in both branches; only the
        // illustration branch adds the gold ring.
        Box(
            Modifier
                .size(DorlarenSize.emptyStateIcon)
                .background(dorlarenColors.surface2, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (illustration != null) {
                // The ring sits on an inner box that fills the circle, so the border follows the
                // same outline as the background behind it.
                Box(
                    Modifier
                        .fillMaxSize()
                        .border(BorderStroke(DorlarenSize.borderEmphasis, goldRingBrush()), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The image is sized to 62% of the emblem so it sits inside the ring; for a
                    // 100 dp emblem the image is 62 dp.
                    RemoteThumbnail(
                        url = illustration.url,
                        modifier = Modifier.size(DorlarenSize.emptyStateIcon * 0.62f),
                        fallbackUrl = illustration.smallUrl,
                        contentScale = ContentScale.Fit,
                    )
                }
            } else {
                // The glyph is decorative (null description) because the title text that follows
                // carries the meaning for screen readers.
                Icon(icon, contentDescription = null, modifier = Modifier.size(DorlarenSize.iconLarge), tint = dorlarenColors.textSecondary)
            }
        }
        Text(
            title,
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // With no description, no text node is emitted and no extra spacing is added below the
        // title.
        description?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** A centered illustration in a gold-ring emblem; draws nothing when the key has no illustration. */
@Composable
fun IllustrationCircle(illustrationKey: String, modifier: Modifier = Modifier) {
    val dorlarenColors = MaterialTheme.dorlarenColors
    // Returning early emits nothing: the caller's modifier and the top padding take no space, and
    // the parent column adds no gap for it.
    val illustration = Illustrations.of(illustrationKey) ?: return
    Box(modifier.fillMaxWidth().padding(top = DorlarenSpacing.sm), contentAlignment = Alignment.Center) {
        // The background and the border are on the same box, so the ring is drawn over the filled
        // circle.
        Box(
            Modifier
                .size(DorlarenSize.emptyStateIcon)
                .background(dorlarenColors.surface2, CircleShape)
                .border(BorderStroke(DorlarenSize.borderEmphasis, goldRingBrush()), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            RemoteThumbnail(
                url = illustration.url,
                modifier = Modifier.size(DorlarenSize.emptyStateIcon * 0.62f),
                fallbackUrl = illustration.smallUrl,
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/** Shows the request/support id so a customer can quote it to support. */
@Composable
fun SupportIdLine(requestId: String, modifier: Modifier = Modifier) {
    // requestId is passed as the format argument of the support-id string resource.
    Text(
        stringResource(R.string.customer_error_support_id, requestId),
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Failure view with a retry action, an optional home action and the request id. [extra] is
 * rendered under the standard actions. [onHome] adds a secondary button and defaults to
 * [LocalHomeAction]. `weakConnection` picks the offline copy and illustration.
 */
@Composable
fun FailureState(
    weakConnection: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onHome: (() -> Unit)? = LocalHomeAction.current,
    requestId: String? = null,
    extra: (@Composable () -> Unit)? = null,
) {
    // The page fills the space it is given, with lg padding, and md is placed between whichever
    // children are actually emitted.
    Column(
        modifier.fillMaxSize().padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // The flag picks the "offline" or "error" illustration; if none exists for that key, the
        // title becomes the first child.
        IllustrationCircle(if (weakConnection) "offline" else "error")
        // The same flag picks the title here and the description below, so the two texts always
        // describe the same case.
        Text(
            stringResource(
                if (weakConnection) com.dorlaren.customer.R.string.customer_error_weak_connection_title
                else com.dorlaren.customer.R.string.customer_error_general_title,
            ),
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            stringResource(
                if (weakConnection) com.dorlaren.customer.R.string.customer_error_weak_connection_description
                else com.dorlaren.customer.R.string.customer_error_general_description,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Retry is always shown and is at least touch height, so it stays easy to tap.
        Button(onRetry, Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
            Text(stringResource(com.dorlaren.customer.R.string.customer_retry))
        }
        // Passing null explicitly hides this button even if an ancestor provides LocalHomeAction,
        // because an explicit argument replaces the default.
        onHome?.let { go ->
            OutlinedButton(go, Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
                Text(stringResource(com.dorlaren.customer.R.string.customer_error_home_button))
            }
        }
        // The support id follows the buttons and appears only when a request id was given.
        requestId?.let { SupportIdLine(it) }
        // The caller's extra content is the last child, below the actions and the support id.
        extra?.invoke()
    }
}

/** Not-found page with an illustration, explanation and a button back home. */
@Composable
fun NotFoundState(onHome: () -> Unit, modifier: Modifier = Modifier) {
    ScrollingPage(modifier) {
        // Same emblem as the failure views, but with the fixed "not_found" key.
        IllustrationCircle("not_found")
        // Unlike the FailureState title, this heading fills the width.
        Text(
            stringResource(com.dorlaren.customer.R.string.customer_error_not_found_title),
            modifier = Modifier.fillMaxWidth().semantics { heading() },
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            stringResource(com.dorlaren.customer.R.string.customer_error_not_found_description),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Here the home button is required and is the only action, unlike in FailureState, where
        // home is optional and secondary.
        Button(onHome, Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
            Text(stringResource(com.dorlaren.customer.R.string.customer_error_home_button))
        }
    }
}

/** Loading placeholder for a page body: skeleton cards, announced as loading. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // No padding of its own: the page around it (usually a [ScrollingPage]) already pads.
    SkeletonList(
        modifier = modifier,
        contentPadding = PaddingValues(),
        description = stringResource(R.string.customer_loading),
    )
}

/** A failure [message] in the danger tone with a Retry action that calls [onRetry]. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // Passes the message straight through, and uses the same retry label as FailureState so both
    // retry actions read alike.
    AlertNotice(
        message = message,
        modifier = modifier,
        actionLabel = stringResource(R.string.customer_retry),
        onAction = onRetry,
    )
}
