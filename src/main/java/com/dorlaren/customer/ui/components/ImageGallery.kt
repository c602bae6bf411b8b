/*
 * Shows a square image area, rounded only at the bottom corners, that pages sideways through a
 * list of card images using a PagerState owned by the caller. An empty list shows a muted
 * placeholder icon instead of a pager. With two or more images, a position counter and a row of
 * dots are drawn over the pager. Both read pagerState.currentPage, so they follow swipes and any
 * scrolling the caller does. When openable is true, each page becomes a pressable button that
 * passes its own page index to onOpen.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * The pager takes its page count from pagerState, so that state must be created with images.size
 * pages; a larger count would make images[page] index past the end of the list.
 */
@Composable
fun ImageGallery(
    images: List<CardImage>,
    pagerState: PagerState,
    openable: Boolean,
    onOpen: (page: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The surface2 square is the backdrop; with no images it shows a placeholder icon.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(bottomStart = DorlarenRadius.card, bottomEnd = DorlarenRadius.card))
            .background(MaterialTheme.dorlarenColors.surface2),
        contentAlignment = Alignment.Center,
    ) {
        // The counter and dots are inside the else branch, so an empty list shows only this icon.
        if (images.isEmpty()) {
            // A null description leaves the placeholder silent for screen readers.
            Icon(
                imageVector = Icons.Outlined.Inventory2,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconLarge),
                tint = MaterialTheme.dorlarenColors.textMuted,
            )
        } else {
            // Slide labels count from one: with three images, page 0 is labeled with
            // formatCount(1) and formatCount(3).
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                val position = stringResource(
                    R.string.customer_image_gallery_slide_label,
                    formatCount(page + 1),
                    formatCount(images.size),
                )
                CardPicture(
                    image = images[page],
                    modifier = if (openable) {
                        // Keying on onOpen and page reuses the click lambda across recompositions
                        // and rebuilds it only when either changes; on page 2 it calls onOpen(2).
                        val open = remember(onOpen, page) { { onOpen(page) } }
                        // The same position text is both the click label and the content
                        // description, so a screen reader announces which slide it is on.
                        Modifier
                            .dorlarenPress()
                            .clickable(onClickLabel = position, role = Role.Button, onClick = open)
                            .semantics { contentDescription = position }
                    } else {
                        // When the gallery is not openable, pages get no press effect, click
                        // handling or added semantics.
                        Modifier
                    },
                )
            }

            // A single image has nothing to page between, so no counter or dots are drawn.
            if (images.size > 1) {
                // Modifier order matters here: the first padding insets the pill from the corner,
                // the background draws the pill, and the second padding spaces the text inside it.
                // The counter is hidden from accessibility services.
                Text(
                    text = stringResource(
                        R.string.customer_image_gallery_counter,
                        formatCount(pagerState.currentPage + 1),
                        formatCount(images.size),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.dorlarenColors.viewerOn,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(DorlarenSpacing.md)
                        .background(MaterialTheme.dorlarenColors.viewerControl, CircleShape)
                        .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.xs)
                        .semantics { invisibleToUser() },
                )
                // The dots react to currentPage but do not handle taps.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = DorlarenSpacing.md)
                        // The dot strip is hidden from accessibility services.
                        .clearAndSetSemantics { },
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // There is one dot per image. The selected dot is xl wide and the others are
                    // sm wide, all sm tall; clipping to CircleShape turns the wide dot into a
                    // pill.
                    repeat(images.size) { index ->
                        val selected = index == pagerState.currentPage
                        Box(
                            modifier = Modifier
                                .size(
                                    width = if (selected) DorlarenSpacing.xl else DorlarenSpacing.sm,
                                    height = DorlarenSpacing.sm,
                                )
                                .clip(CircleShape)
                                .then(
                                    if (selected) {
                                        // The current page's dot is filled with the gold brush
                                        // instead of a flat color.
                                        Modifier.background(goldFillBrush())
                                    } else {
                                        // Unselected dots get a viewerOn fill with a thin
                                        // viewerControl outline.
                                        Modifier
                                            .background(MaterialTheme.dorlarenColors.viewerOn)
                                            .border(
                                                DorlarenSize.border,
                                                MaterialTheme.dorlarenColors.viewerControl,
                                                CircleShape,
                                            )
                                    },
                                ),
                        )
                    }
                }
            }
        }
    }
}
