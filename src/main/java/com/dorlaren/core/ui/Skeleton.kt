/*
 * Draws loading placeholders: SkeletonList stacks a chosen number of SkeletonCard outlines, each
 * card arranges four SkeletonLine blocks, and every line gets its fill colour from
 * rememberSkeletonSheen. That colour comes from an infinite transition whose progress runs 0 to 1
 * and back, blending the theme's skeletonBase and skeletonSheen colours. Each SkeletonLine creates
 * its own transition.
 */
package com.dorlaren.core.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.animationsEnabled
import com.dorlaren.core.theme.DorlarenMotion
import com.dorlaren.core.theme.dorlarenColors

/**
 * Loading-state placeholder: a rounded block whose colour shimmers between skeletonBase and
 * skeletonSheen.
 */
@Composable
fun SkeletonLine(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    widthFraction: Float = 1f
) {
    // The returned colour changes as the animation runs, so the block is redrawn with each new
    // value.
    val sheenColor = rememberSkeletonSheen()
    // The full-width row makes widthFraction a share of the width the caller allows, so 0.6f in a
    // 300dp-wide parent gives a 180dp block.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Spacer(
            Modifier
                .fillMaxWidth(widthFraction)
                .height(height)
                .clip(RoundedCornerShape(DorlarenRadius.small))
                .background(sheenColor)
        )
    }
}

/**
 * A bordered, padded card with a header row of two fixed-width blocks above two shorter body
 * lines.
 */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(
                DorlarenSize.border,
                MaterialTheme.dorlarenColors.border,
                RoundedCornerShape(DorlarenRadius.large)
            )
            .padding(DorlarenSpacing.md),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // width(96.dp) comes before SkeletonLine's own fillMaxWidth, so the row is held at
            // 96dp and the default widthFraction of 1f fills all of it.
            SkeletonLine(modifier = Modifier.width(96.dp), height = 20.dp)
            SkeletonLine(modifier = Modifier.width(64.dp), height = 20.dp)
        }
        // Body lines keep the default 16dp height and span 60% and 40% of the card's width inside
        // its padding.
        SkeletonLine(widthFraction = 0.6f)
        SkeletonLine(widthFraction = 0.4f)
    }
}

@Composable
fun SkeletonList(
    modifier: Modifier = Modifier,
    rows: Int = 4,
    contentPadding: PaddingValues =
        PaddingValues(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
    description: String? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (description != null) {
                    // mergeDescendants = false sets the description on this column alone, and the
                    // cards add no semantics of their own.
                    Modifier.semantics(mergeDescendants = false) {
                        contentDescription = description
                    }
                } else {
                    Modifier
                }
            )
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)
    ) {
        // Passing zero or a negative rows count draws no cards, because repeat then runs no
        // iterations.
        repeat(rows) { SkeletonCard() }
    }
}

/** With animations off, returns the static skeletonBase. */
@Composable
private fun rememberSkeletonSheen(): Color {
    // Returning before the transition is created means no animation is set up at all while
    // animations are disabled.
    if (!animationsEnabled()) return MaterialTheme.dorlarenColors.skeletonBase
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Because of RepeatMode.Reverse, progress climbs from 0 to 1 over skeletonSheenMs and then
    // falls back, so one full shimmer lasts twice that duration.
    val progress by
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(durationMillis = DorlarenMotion.skeletonSheenMs, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                ),
            label = "skeleton-sheen"
        )
    // At progress 0 this is exactly skeletonBase, at 1 exactly skeletonSheen, and at 0.5 each
    // colour channel sits halfway between the two.
    return lerp(
        MaterialTheme.dorlarenColors.skeletonBase,
        MaterialTheme.dorlarenColors.skeletonSheen,
        progress
    )
}
