/*
 * Composable building blocks for customer screens that draw ratings, a favourite toggle,
 * expandable and plain cards, a quantity stepper and choice rows. Every component except
 * ExpandableCard is stateless: it renders from its parameters and reports taps through callbacks,
 * so the caller must update its own state and pass the new values back in. ExpandableCard keeps
 * its own saveable expanded flag. The three rating composables format their number through
 * ratingNumber. RatingDisplayFull draws each star through the private RatingStar, and
 * QuantityStepper draws both buttons through the private StepperButton.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress

import java.util.Locale

/**
 * Shared low-level building blocks reused across customer features.
 *
 * Interactive elements here apply [dorlarenPress] inside the component, so the screen gets
 * press feedback for free.
 */

/** A culture-free one-decimal rating number — always a Latin `%.1f` regardless of locale, so it
 *  can be bidi-isolated inside a right-to-left sentence. */
private fun ratingNumber(average: Double): String =
    String.format(Locale.ENGLISH, "%.${RATING_FRACTION_DIGITS}f", average)

/**
 * Sets the precision of the format string that ratingNumber builds. For example, 3.97 becomes
 * "4.0" and 4.25 becomes "4.3". Changing this value changes the number in every rating row and in
 * its spoken description.
 */
private const val RATING_FRACTION_DIGITS = 1

/**
 * Fixes the length of the star row for both RatingFull and RatingDisplayFull. It also marks the
 * scale at which the fractional fill reaches full: a rating of 5.0 or more fills every star.
 */
private const val STARS_IN_A_RATING = 5

/** The rating number alone, bidi-isolated — or the translatable "no ratings" fallback when
 *  there are none. */
@Composable
fun RatingValueText(rating: Double?): String =
    if (rating == null) {
        // The null case comes from the resource, so it is translated, unlike the formatted number
        // below.
        stringResource(R.string.customer_rating_no_ratings)
    } else {
        // ratingNumber stays in Locale.ENGLISH, so a German device still gets "4.5" and not "4,5"
        // before bidiIsolate wraps it.
        bidiIsolate(ratingNumber(rating))
    }

/** Single-line star + number + count row, announced as one merged description. */
@Composable
fun RatingCompact(rating: Double?, reviewCount: Int, modifier: Modifier = Modifier) {
    // A null rating replaces the whole row with muted text, so no star, number or count appears
    // and reviewCount is ignored.
    if (rating == null) {
        Text(
            stringResource(R.string.customer_rating_no_ratings),
            modifier = modifier,
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // Returning early here keeps the semantics and a11y lookups below from running for a
        // missing rating.
        return
    }
    val number = ratingNumber(rating)
    // The plural form is chosen by the raw reviewCount, while the displayed count is passed
    // through formatCount. For example, reviewCount 1 picks the singular form and reviewCount 12
    // picks the plural form.
    val a11y = pluralStringResource(R.plurals.customer_rating_aria_label, reviewCount, number, formatCount(reviewCount))
    // mergeDescendants together with the children's clearAndSetSemantics makes TalkBack read only
    // a11y for the row, instead of reading the number and the count separately.
    Row(
        modifier.semantics(mergeDescendants = true) { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null description marks the star as decorative, because the merged description already
        // carries its meaning.
        Icon(Icons.Filled.Star, null, Modifier.size(DorlarenSize.iconSmall), tint = MaterialTheme.dorlarenColors.starFilled)
        // The visible number is cleared from semantics so it is not read a second time after a11y.
        Text(bidiIsolate(number), Modifier.clearAndSetSemantics { }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
        // Through the same count resource, reviewCount 1200 shows whatever formatCount returns for
        // 1200.
        Text(
            stringResource(R.string.customer_common_count, formatCount(reviewCount)),
            Modifier.clearAndSetSemantics { },
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Five-star row plus the numeric rating, using whole stars only (unlike the fractional
 *  [RatingDisplayFull]). */
@Composable
fun RatingFull(rating: Int, modifier: Modifier = Modifier) {
    // The Int is widened only for formatting, so a rating of 4 shows "4.0".
    val number = ratingNumber(rating.toDouble())
    // The compact resource has no count argument, because this row shows no review count.
    val a11y = stringResource(R.string.customer_rating_aria_label_compact, number)
    Row(
        modifier.semantics(mergeDescendants = true) { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A star fills when rating > i. A rating of 3 fills stars 0, 1 and 2 and leaves 3 and 4
        // empty. A rating of 0 or less leaves all five empty. A rating above 5 fills all five but
        // still prints its own number, such as "7.0".
        repeat(STARS_IN_A_RATING) { i ->
            Icon(
                Icons.Filled.Star,
                null,
                Modifier.size(DorlarenSize.iconSmall),
                tint = if (rating > i) MaterialTheme.dorlarenColors.starFilled else MaterialTheme.dorlarenColors.starEmpty,
            )
        }
        // Cleared so that the merged a11y description is the only thing read for this row.
        Text(bidiIsolate(number), Modifier.clearAndSetSemantics { }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Full star + number + rating-count row. Stars render fractionally (5 stars, each filled to
 * `(rating - i).coerceIn(0, 1)` of its width via [RatingStar]), followed by the bidi-isolated
 * number and the count.
 */
@Composable
fun RatingDisplayFull(rating: Double?, reviewCount: Int, modifier: Modifier = Modifier) {
    // Same null handling as RatingCompact: only muted fallback text is shown and reviewCount is
    // unused.
    if (rating == null) {
        Text(
            stringResource(R.string.customer_rating_no_ratings),
            modifier = modifier,
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // Returns before any star is composed, so RatingStar never receives a fraction for a
        // missing rating.
        return
    }
    val number = ratingNumber(rating)
    // Same plural lookup as RatingCompact, so both rows announce a given rating and count the same
    // way.
    val a11y = pluralStringResource(R.plurals.customer_rating_aria_label, reviewCount, number, formatCount(reviewCount))
    // The outer row merges semantics and centres the star group, number and count vertically.
    Row(
        modifier.semantics(mergeDescendants = true) { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The stars get their own inner row so they can keep their spacing and top alignment apart
        // from the number and count.
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs), verticalAlignment = Alignment.Top) {
            // For rating 3.4, stars 0 to 2 get 1.0, star 3 gets about 0.4 and star 4 gets 0, since
            // -0.6 is clamped up. A negative rating gives 0 for every star, and anything above 5
            // gives 1 for every star.
            repeat(STARS_IN_A_RATING) { i ->
                RatingStar((rating - i).coerceIn(0.0, 1.0).toFloat())
            }
        }
        // As in RatingCompact, the visible number is removed from semantics because a11y already
        // states it.
        Text(bidiIsolate(number), Modifier.clearAndSetSemantics { }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
        // The count is shown muted after the number, and it is also cleared from semantics.
        Text(
            stringResource(R.string.customer_common_count, formatCount(reviewCount)),
            Modifier.clearAndSetSemantics { },
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * One star of a [RatingDisplayFull] row, filled [fillFraction] (`0f..1f`) of its width. A single
 * `Icon` can't be partly tinted, so this draws the empty star, then a filled star clipped to
 * `fillFraction` of the width via [drawWithContent]/[clipRect].
 */
@Composable
private fun RatingStar(fillFraction: Float) {
    // Read once in composition, because the drawWithContent lambda runs in draw scope, where
    // MaterialTheme can't be read.
    val colors = MaterialTheme.dorlarenColors
    // Captured during composition for the same reason; the draw lambda only reads this value.
    val layoutDirection = LocalLayoutDirection.current
    // Both icons fill the same box, so the filled star lies exactly over the empty one.
    Box(Modifier.size(DorlarenSize.starDisplay)) {
        // The empty star is drawn first and is always drawn in full, so the unfilled part of the
        // width shows this tint.
        Icon(Icons.Filled.Star, null, Modifier.fillMaxSize(), tint = colors.starEmpty)
        // When the fraction is 0, the second icon is not composed at all, rather than being drawn
        // with a zero-width clip.
        if (fillFraction > 0f) {
            Icon(
                Icons.Filled.Star,
                null,
                Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // `clipRect` works in left-to-right draw space regardless of layout
                        // direction; under RTL mirror the clip so the fill grows from the
                        // layout's start edge.
                        if (layoutDirection == LayoutDirection.Rtl) {
                            // With width 20 and fraction 0.4, clipLeft is 12, so the right-hand 8
                            // units are filled, which is the start edge under RTL.
                            val clipLeft = size.width * (1f - fillFraction)
                            clipRect(left = clipLeft, top = 0f, right = size.width, bottom = size.height) {
                                // drawContent is called on the outer scope so that the icon itself
                                // is drawn inside the clip, not the clip scope's own content.
                                this@drawWithContent.drawContent()
                            }
                        } else {
                            // With width 20 and fraction 0.4, clipRight is 8, so the left-hand 8
                            // units show the filled tint.
                            val clipRight = size.width * fillFraction
                            clipRect(left = 0f, top = 0f, right = clipRight, bottom = size.height) {
                                this@drawWithContent.drawContent()
                            }
                        }
                    },
                tint = colors.starFilled,
            )
        }
    }
}

/**
 * The favorites heart toggle — a touch-sized `toggleable` circle on the theme surface with a gold
 * border. TalkBack: `Role.Checkbox` announces its on/off state, named "Favorites";
 * filled = `saleText`, outline = on-surface.
 */
@Composable
fun FavoriteHeart(isFavorite: Boolean, enabled: Boolean, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    // The theme colours are read once and shared by the border-less surface background and the
    // icon tint below.
    val controlColors = MaterialTheme.dorlarenColors
    // The label is the same in both states; toggleable's Checkbox role supplies the on or off
    // state that is spoken.
    val contentDescription = stringResource(R.string.customer_favorites_title)
    // Modifier order matters here: clip comes before background and toggleable, so both the
    // surface fill and the touch feedback stay inside the circle.
    Box(
        modifier
            .size(DorlarenSize.touch)
            .clip(CircleShape)
            .background(controlColors.surface)
            .border(BorderStroke(DorlarenSize.borderEmphasis, goldFillBrush()), CircleShape)
            .dorlarenPress(enabled)
            .toggleable(value = isFavorite, enabled = enabled, role = Role.Checkbox, onValueChange = { onToggle() })
            // The box owns the announcement; the glyph below is decorative.
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph swaps between filled and outlined with the state, and its null description
        // leaves the announcement to the box.
        Icon(
            if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            null,
            Modifier.size(DorlarenSize.icon),
            tint = if (isFavorite) controlColors.saleText else MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * A touch-sized empty slot reserved for a share action, with no semantics except a fixed test tag.
 */
@Composable
fun ReservedShareSlot(modifier: Modifier = Modifier) {
    // The box takes up a touch target's space so that surrounding layout does not shift.
    // clearAndSetSemantics hides it from accessibility and keeps only the test tag.
    Box(modifier.size(DorlarenSize.touch).clearAndSetSemantics { testTag = "reserved-share-slot" })
}

/**
 * Expandable card — collapsed header = title + optional [summaryLine] + chevron; the
 * expand/collapse state is `rememberSaveable`. The whole header is a button that toggles the
 * content. Built on [DorlarenCard].
 */
@Composable
fun ExpandableCard(
    title: String,
    modifier: Modifier = Modifier,
    summaryLine: String? = null,
    content: @Composable () -> Unit,
) {
    // Starts collapsed. rememberSaveable restores the flag after configuration changes and process
    // recreation, as long as this call stays at the same place in composition.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The card always spans the full width, whatever width the caller's modifier requests.
    DorlarenCard(modifier.fillMaxWidth()) {
        Column {
            // Padding comes after clickable, so the whole padded header, including its margins,
            // responds to taps.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = DorlarenSize.touch)
                    .dorlarenPress()
                    .clickable(role = Role.Button) { expanded = !expanded }
                    .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title take the leftover width, which pushes the summary and
                // chevron to the end edge.
                Text(
                    title,
                    Modifier
                        .weight(1f)
                        .semantics {
                            // Marked as a heading so screen readers can jump between card titles.
                            heading()
                        },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The summary stays visible in both states and is cut to one line, so a long
                // summary cannot push the chevron down.
                if (summaryLine != null) {
                    Text(
                        summaryLine,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The chevron only mirrors the expanded flag and has no click handler of its own,
                // since the whole row toggles.
                Icon( // decorative chevron
                    if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    null,
                    Modifier.size(DorlarenSize.icon),
                    tint = MaterialTheme.dorlarenColors.textMuted,
                )
            }
            // When collapsed, content is left out of composition entirely, so any state it
            // remembers is dropped on collapse and rebuilt on the next expand.
            if (expanded) {
                // Inner padding matches the header's horizontal padding, so the content lines up
                // under the title.
                Column(
                    Modifier.padding(start = DorlarenSpacing.lg, end = DorlarenSpacing.lg, bottom = DorlarenSpacing.md),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                ) { content() }
            }
        }
    }
}

/**
 * −/value/+ stepper. Decrease is clamped to [min] and disabled when `value - step` would fall
 * below it; each button calls `onChange(value ∓ step)`. Enabled buttons sit on a `surface2`
 * circle, disabled ones on `surface` with a disabled-coloured glyph.
 */
@Composable
fun QuantityStepper(
    value: Int,
    valueText: String,
    min: Int,
    step: Int,
    onChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    /** false = both buttons are disabled. */
    enabled: Boolean = true,
) {
    // A caller-supplied description replaces the default "quantity" label for the group.
    val groupDescription = description ?: stringResource(R.string.customer_quantity_stepper_quantity)
    // Decrease is enabled only when a full step fits. With min 1 and step 2, value 3 can go to 1,
    // but value 2 cannot, because 0 < 1.
    val canDecrement = enabled && value - step >= min
    // The group description is set without merging, so each button keeps its own spoken label.
    Row(
        modifier.semantics { contentDescription = groupDescription },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Because canDecrement already requires value - step >= min, coerceAtLeast(min) only
        // clamps when the callback runs outside that check.
        StepperButton(
            Icons.Filled.Remove,
            stringResource(R.string.customer_quantity_stepper_decrease),
            canDecrement,
            { onChange((value - step).coerceAtLeast(min)) },
        )
        // The caller formats the displayed value as valueText, separately from the Int that drives
        // the arithmetic, so the two must be kept consistent by the caller.
        Text(bidiIsolate(valueText), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
        // Increase depends only on enabled and has no upper bound in this component; it passes
        // value + step as is.
        StepperButton(Icons.Filled.Add, stringResource(R.string.customer_quantity_stepper_increase), enabled, { onChange(value + step) })
    }
}

/**
 * Shared by both stepper buttons. The enabled flag drives the click, the circle colour, the press
 * effect and the glyph tint together. The description is set on the Icon, so each button is
 * announced by its own action name.
 */
@Composable
private fun StepperButton(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    // Colours are read once here and reused for the circle background and the disabled glyph tint.
    val colors = MaterialTheme.dorlarenColors
    IconButton(
        onClick,
        Modifier
            .size(DorlarenSize.touch)
            .background(if (enabled) colors.surface2 else colors.surface, CircleShape)
            .dorlarenPress(enabled = enabled),
        enabled = enabled,
    ) {
        // This icon is not decorative: its description is the button's only accessible name.
        Icon(icon, description, tint = if (enabled) MaterialTheme.colorScheme.onSurface else colors.textDisabled)
    }
}

/**
 * The shared choice row — a radio button or checkbox, a flexing label, and a [trailing] slot
 * (e.g. a price). The row itself is the `selectable`/`toggleable` element.
 */
@Composable
fun ChoiceLine(
    label: String,
    selected: Boolean,
    radio: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ChoiceStyle = ChoiceStyle.Plain,
    trailing: @Composable () -> Unit,
) {
    // The theme colours are read once and shared by the shape, background, border and label
    // decisions below.
    val colors = MaterialTheme.dorlarenColors
    // Box uses a large radius; Tile and Plain both use the medium radius.
    val shape = RoundedCornerShape(if (style == ChoiceStyle.Box) DorlarenRadius.large else DorlarenRadius.medium)
    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                when {
                    // A Tile gets its soft brand fill only while selected; an unselected Tile
                    // falls through to transparent.
                    style == ChoiceStyle.Tile && selected -> colors.brandSoft
                    // Box gets the surface fill whether or not it is selected; selection shows
                    // only through the radio button or checkbox.
                    style == ChoiceStyle.Box -> colors.surface
                    else -> Color.Transparent
                },
                shape,
            )
            .then(
                when (style) {
                    // An unselected Tile still gets a border modifier, but in a transparent
                    // colour, so only the colour changes on selection.
                    ChoiceStyle.Tile -> Modifier.border(DorlarenSize.borderEmphasis, if (selected) colors.brand else Color.Transparent, shape)
                    // Box uses the thinner standard border with the neutral border colour.
                    ChoiceStyle.Box -> Modifier.border(DorlarenSize.border, colors.border, shape)
                    // Plain adds no border, and it also gets no horizontal padding below.
                    ChoiceStyle.Plain -> Modifier
                },
            )
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(enabled = enabled)
            .then(
                if (radio) Modifier.selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
                else Modifier.toggleable(value = selected, enabled = enabled, role = Role.Checkbox, onValueChange = { onClick() }),
            )
            .padding(horizontal = if (style == ChoiceStyle.Plain) DorlarenSpacing.none else DorlarenSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // The inner control only shows state. Its click handler is null, so the row's selectable
        // or toggleable owns the single click target and announcement.
        if (radio) {
            // A radio row uses selectable, so tapping an already selected row still calls onClick,
            // and the caller decides whether that changes anything.
            RadioButton(selected = selected, onClick = null, enabled = enabled)
        } else {
            // A checkbox row ignores the new value from toggleable and just calls onClick, so the
            // caller must flip the state itself.
            Checkbox(checked = selected, onCheckedChange = null, enabled = enabled)
        }
        // weight(1f) makes the label take the free width, so trailing content such as a price
        // stays at the end edge.
        Text(
            label,
            Modifier.weight(1f),
            color = if (enabled) MaterialTheme.colorScheme.onSurface else colors.textDisabled,
            style = MaterialTheme.typography.bodyMedium,
        )
        // trailing is always composed; pass an empty lambda when the row needs nothing at the end.
        trailing()
    }
}

/** A full-width [DorlarenCard] with padded, evenly spaced column content. */
@Composable
fun InfoCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Same full-width card as ExpandableCard, but with no header and no state: content is always
    // shown.
    DorlarenCard(modifier.fillMaxWidth()) {
        // The lg padding and sm spacing match ExpandableCard's expanded body, so both kinds of
        // card look alike inside.
        Column(Modifier.padding(DorlarenSpacing.lg), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            content()
        }
    }
}

/** A summary line: label left, value right. */
@Composable
fun TotalRow(label: String, value: String, bold: Boolean = false) {
    // bold changes the style and weight together, so a grand total reads larger as well as
    // heavier.
    val style = if (bold) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    // SpaceBetween pushes the value to the end edge. Top alignment keeps both texts level with
    // each other's first line if the label wraps.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, style = style, fontWeight = weight)
        // The value is shown exactly as passed; any currency or number formatting must already be
        // in the string.
        Text(value, style = style, fontWeight = weight)
    }
}
