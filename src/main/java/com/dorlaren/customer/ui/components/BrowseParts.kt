package com.dorlaren.customer.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.PriceText
import com.dorlaren.customer.ui.effects.dorlarenPress

/** Separator placed between metadata segments. */
internal const val META_SEPARATOR: String = " \u00b7 "

/**
 * Plain store count (plural-correct, with a formatted number).
 */
@Composable
internal fun storeCountText(count: Int): String =
    pluralStringResource(R.plurals.customer_categories_store_count, count, formatCount(count))

/**
 * This is a single-line label chip whose colours and text come from kind. Only Closed and
 * Unavailable get an outline, and only Discount is bold.
 */
@Composable
internal fun StatusBadge(
    kind: BadgeKind,
    modifier: Modifier = Modifier,
    discountPercent: Int? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    // A null third value means no outline is drawn. Only the Closed and Unavailable kinds supply a
    // border colour.
    val (background, foreground, border) = when (kind) {
        BadgeKind.Open, BadgeKind.Available -> Triple(colors.successSoft, colors.successText, null)
        BadgeKind.AutoTranslated -> Triple(colors.infoSoft, colors.infoText, null)
        BadgeKind.Closed, BadgeKind.Unavailable ->
            Triple(colors.surface2, colors.textNeutralStrong, colors.borderStrong)
        BadgeKind.Discount -> Triple(colors.sale, colors.onSale, null)
    }
    val labelRes = when (kind) {
        BadgeKind.Open -> R.string.customer_badge_open
        BadgeKind.Available -> R.string.customer_badge_available
        BadgeKind.AutoTranslated -> R.string.customer_badge_auto_translated
        BadgeKind.Closed -> R.string.customer_badge_closed
        BadgeKind.Unavailable -> R.string.customer_badge_unavailable
        BadgeKind.Discount -> R.string.customer_badge_discount
    }
    // One shape is shared by the fill and the outline, so their corners line up.
    val shape = RoundedCornerShape(DorlarenRadius.small)
    // The discount chip shows the formatted percent when one is supplied; every
    // other kind, and a discount missing its percentage, falls back to its plain label.
    val label = if (kind == BadgeKind.Discount && discountPercent != null) {
        // The percent is formatted as passed, with no clamping or rounding. A value of 0 or above
        // 100 is shown as given.
        stringResource(R.string.customer_badge_discount_percent, formatCount(discountPercent))
    } else {
        stringResource(labelRes)
    }
    Text(
        text = label,
        modifier = modifier
            .background(background, shape)
            .then(if (border != null) Modifier.border(DorlarenSize.border, border, shape) else Modifier)
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.xs),
        style = MaterialTheme.typography.labelSmall,
        color = foreground,
        fontWeight = if (kind == BadgeKind.Discount) FontWeight.Bold else null,
        maxLines = 1,
    )
}

/**
 * A formatted, bidi-isolated price (amount + symbol) in the shared
 * `customer_format_price` shape.
 */
@Composable
internal fun priceText(price: Long, currencyCode: String): String = bidiIsolate(
    stringResource(
        R.string.customer_format_price,
        PriceText.amount(price, currencyCode),
        PriceText.symbol(currencyCode),
    ),
)

/**
 * The current price figure, in bold. Without an explicit [color] it takes
 * [saleText] when [labeled], otherwise `onSurface`. With [labeled], the figure is
 * re-announced under the shared "current price"
 * (`customer_product_card_current_price_label`) contentDescription. The optional
 * [decoration] is applied to the text as given.
 */
@Composable
internal fun CurrentPriceText(
    price: Long,
    currencyCode: String,
    labeled: Boolean,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color? = null,
    decoration: TextDecoration? = null,
) {
    // The same isolated amount string is both the visible text and the value inside the spoken
    // label, so the two always agree.
    val amount = priceText(price, currencyCode)
    // An unlabeled price gets no contentDescription, so it is announced as the bare amount.
    val label = if (labeled) {
        stringResource(
            R.string.customer_labeled_value,
            stringResource(R.string.customer_product_card_current_price_label),
            amount,
        )
    } else {
        null
    }
    // Labeled prices take the sale tone; unlabeled ones the plain onSurface.
    val resolvedColor = color
        ?: if (labeled) MaterialTheme.dorlarenColors.saleText else MaterialTheme.colorScheme.onSurface
    // The contentDescription is applied only when labeled. The caller's modifier is passed through
    // unchanged otherwise.
    Text(
        text = amount,
        modifier = if (label != null) modifier.semantics { contentDescription = label } else modifier,
        style = style,
        fontWeight = FontWeight.Bold,
        color = resolvedColor,
        textDecoration = decoration,
    )
}

/**
 * The struck original price: `onSurfaceVariant` + `LineThrough`, re-announced
 * under the shared "original price" (`customer_product_card_original_price_label`)
 * contentDescription. Pass [color] only to override the muted tone.
 */
@Composable
internal fun OriginalPriceText(
    price: Long,
    currencyCode: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color? = null,
) {
    val amount = priceText(price, currencyCode)
    // Unlike the current price, the original price is always labeled, so the struck figure is
    // never announced as a bare amount.
    val label =
        stringResource(R.string.customer_labeled_value, stringResource(R.string.customer_product_card_original_price_label), amount)
    Text(
        text = amount,
        modifier = modifier.semantics { contentDescription = label },
        style = style,
        color = color ?: MaterialTheme.colorScheme.onSurfaceVariant,
        textDecoration = TextDecoration.LineThrough,
    )
}

/**
 * A bidi-isolated discount figure: a leading minus in front of the formatted
 * [priceText]. The amount is passed positive; the minus is added here.
 */
@Composable
internal fun discountText(price: Long, currencyCode: String): String =
    bidiIsolate("-" + priceText(price, currencyCode))

/**
 * A tinted notice box with an optional bold [title], a [message] and up to two
 * text-button actions. The tone is info, warning or success by flag, danger otherwise.
 * An action shows only when both its label and its callback are given.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AlertNotice(
    message: String?,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    info: Boolean = false,
    warning: Boolean = false,
    success: Boolean = false,
    title: String? = null,
    extraActionLabel: String? = null,
    onExtraAction: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    // Flag order sets precedence: info beats warning, and warning beats success. For example, info
    // = true with warning = true gives the info tone. Danger is used only when no flag is set.
    val containerColor = when {
        info -> colors.infoSoft
        warning -> colors.warningSoft
        success -> colors.successSoft
        else -> colors.dangerSoft
    }
    // This list must keep the same flag order as the container colour, or the text tone could stop
    // matching its background.
    val contentColor = when {
        info -> colors.infoText
        warning -> colors.warningText
        success -> colors.successText
        else -> colors.dangerText
    }
    // With no title, message or complete action, this still draws an empty tinted, padded box.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(containerColor, RoundedCornerShape(DorlarenRadius.medium))
            .padding(DorlarenSpacing.md),
    ) {
        if (title != null) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = contentColor,
            )
        }
        if (message != null) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = contentColor,
            )
        }
        // FlowRow moves the second action onto its own line when both labels don't fit side by
        // side.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            // An action needs both a label and a callback. A label with a null callback is
            // skipped, not shown disabled.
            if (actionLabel != null && onAction != null) {
                TextButton(
                    onClick = onAction,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress(),
                ) {
                    Text(text = actionLabel, color = contentColor, fontWeight = FontWeight.Bold)
                }
            }
            // The extra action always follows the primary one in the flow order.
            if (extraActionLabel != null && onExtraAction != null) {
                TextButton(
                    onClick = onExtraAction,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress(),
                ) {
                    Text(text = extraActionLabel, color = contentColor, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * A tappable inline text action in the brand colour. While [loading] the button
 * is disabled and the press feedback shows processing.
 */
@Composable
internal fun LinkAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
) = TextButton(
    onClick = onClick,
    enabled = !loading,
    modifier = modifier
        .heightIn(min = DorlarenSize.touch)
        .dorlarenPress(true, busy = loading),
    shape = RoundedCornerShape(DorlarenRadius.large),
    colors = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.dorlarenColors.textBrand,
        disabledContentColor = MaterialTheme.dorlarenColors.textDisabled,
    ),
    contentPadding = controlPadding(),
) {
    LinkActionContent(loading = loading, text = text)
}

/**
 * A small section heading marked as a heading for screen readers, single-line
 * with an ellipsis. [color] defaults to `onBackground`.
 */
@Composable
internal fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onBackground,
) = Text(
    text = text,
    modifier = modifier.semantics { heading() },
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.SemiBold,
    color = color,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
)

/**
 * One tappable choice row: surface fill + border in the neutral tone or, when
 * [selected] is true, the brand accent — with a touch-sized min height, the
 * [dorlarenPress] press feedback, and merged button semantics carrying
 * [contentDescription] and the selected state when given. The optional
 * [trailingLabel] sits after the text; a selected row shows a trailing check.
 */
@Composable
internal fun ChoiceRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingLabel: String? = null,
    contentDescription: String? = null,
    selected: Boolean? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    val shape = RoundedCornerShape(DorlarenRadius.medium)
    // A null selected is drawn the same as false: neutral border, no check. The two differ only in
    // semantics, below.
    val isSelected = selected == true
    // Background and border come before padding, so they fill the whole row. Clickable also comes
    // before padding, so the touch area includes the padded edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .background(colors.surface, shape)
            .border(BorderStroke(DorlarenSize.border, if (isSelected) colors.brand else colors.border), shape)
            .dorlarenPress()
            .clickable(role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = true) {
                if (contentDescription != null) this.contentDescription = contentDescription
                // This is set only when selected is non-null. A row that never passes it carries
                // no selection state for screen readers, while false marks it as not selected.
                if (selected != null) this.selected = selected
            }
            .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.md),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f, fill = false) lets long text shrink and wrap instead of pushing the trailing
        // label and check out of the row. Without fill, SpaceBetween still pushes the trailing
        // items to the end.
        Text(
            text = text,
            modifier = Modifier.weight(1f, fill = false),
            style = MaterialTheme.typography.bodyLarge,
            color = if (isSelected) colors.textBrand else MaterialTheme.colorScheme.onSurface,
        )
        if (trailingLabel != null) {
            Text(
                text = trailingLabel,
                modifier = Modifier.padding(start = DorlarenSpacing.sm),
                style = MaterialTheme.typography.labelSmall,
                color = colors.textBrand,
            )
        }
        if (isSelected) {
            // There is no description here because the selected state is already carried by the
            // row's semantics.
            Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall),
                tint = colors.textBrand,
            )
        }
    }
}

/**
 * A secondary outlined call-to-action with an optional leading [icon]. A non-null
 * [source] is shared by the button and its press feedback.
 */
@Composable
internal fun SecondaryAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    // Optional leading icon; null for a bare-text action.
    icon: ImageVector? = null,
    // Optional interaction source shared by the button and its press feedback.
    source: MutableInteractionSource? = null,
) = OutlinedButton(
    onClick = onClick,
    enabled = enabled,
    modifier = modifier
        .heightIn(min = DorlarenSize.touch)
        .dorlarenPress(enabled, interactionSource = source),
    interactionSource = source,
    shape = RoundedCornerShape(DorlarenRadius.large),
    colors = ButtonDefaults.outlinedButtonColors(
        contentColor = MaterialTheme.dorlarenColors.textBrand,
        disabledContentColor = MaterialTheme.dorlarenColors.textDisabled,
    ),
    border = BorderStroke(DorlarenSize.borderOutline, MaterialTheme.dorlarenColors.brandLine),
    contentPadding = controlPadding(),
) {
    SecondaryActionContent(leadingIcon = icon, text = text)
}

/**
 * The primary filled call-to-action: a gold brush fill when enabled, `surface2`
 * when disabled, with a flat elevation and bold label.
 */
@Composable
internal fun PrimaryAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    source: MutableInteractionSource? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    val shape = RoundedCornerShape(DorlarenRadius.large)
    // Both container colours are transparent, so the background modifier shows through. That
    // modifier is the gold brush when enabled and surface2 when disabled, since buttonColors takes
    // a solid Color and not a Brush.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(enabled, interactionSource = source)
            .then(
                if (enabled) {
                    // The gold brush replaces a solid container colour. Changing containerColor
                    // above would hide it behind an opaque fill.
                    Modifier.background(goldFillBrush(), shape)
                } else {
                    Modifier.background(colors.surface2, shape)
                },
            ),
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = colors.onGold,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = colors.textDisabled,
        ),
        elevation = flatButtonElevation(),
        contentPadding = controlPadding(),
        interactionSource = source,
    ) {
        Text(text = text, fontWeight = FontWeight.Bold)
    }
}

/**
 * The standard button padding: [DorlarenSpacing.lg] horizontal, [DorlarenSpacing.md] vertical.
 */
@Composable
private fun controlPadding() = PaddingValues(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.md)

/**
 * A flat button elevation: zero on every state.
 */
@Composable
private fun flatButtonElevation(): ButtonElevation = ButtonDefaults.buttonElevation(
    defaultElevation = DorlarenSpacing.none,
    pressedElevation = DorlarenSpacing.none,
    focusedElevation = DorlarenSpacing.none,
    hoveredElevation = DorlarenSpacing.none,
    disabledElevation = DorlarenSpacing.none,
)

/**
 * A destructive filled action using the `danger` colour. It is interactive only
 * while [enabled] and not [loading].
 */
@Composable
internal fun DangerAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // While loading, the button is disabled and no longer fires onClick. The press modifier still
    // gets the plain enabled flag, with processing set to loading.
    val interactive = enabled && !loading
    Button(
        onClick = onClick,
        enabled = interactive,
        modifier = modifier
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(enabled, busy = loading),
        shape = RoundedCornerShape(DorlarenRadius.large),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.dorlarenColors.danger,
            contentColor = MaterialTheme.dorlarenColors.textOnBrand,
            disabledContainerColor = MaterialTheme.dorlarenColors.surface2,
            disabledContentColor = MaterialTheme.dorlarenColors.textDisabled,
        ),
        elevation = flatButtonElevation(),
        contentPadding = controlPadding(),
    ) {
        DangerActionContent(loading = loading, text = text)
    }
}

/**
 * The store card's delivery-fee label: "later" wins, an absent fee yields null,
 * a zero fee reads free, any other fee is shown as a price.
 */
@Composable
internal fun deliveryFeeLabel(
    deliveryLater: Boolean,
    deliveryFee: Long?,
    currency: String,
): String? = when {
    // "Later" is checked first, so a store marked for later delivery shows that label even when it
    // has a fee.
    deliveryLater -> stringResource(R.string.customer_store_card_delivery_later)
    // With no known fee and no later delivery, there is no label at all; callers get null, not an
    // empty string.
    deliveryFee == null -> null
    // A zero fee reads as free instead of a formatted zero price. Any other value, including a
    // negative one, falls through to the priced label.
    deliveryFee == 0L -> stringResource(R.string.customer_store_card_free_delivery)
    else -> stringResource(R.string.customer_store_card_delivery_fee, priceText(deliveryFee, currency))
}
