/*
 * Builds the customer app's product cards, store cards and category tiles in Jetpack Compose from
 * display models, and reports taps through caller-supplied lambdas. Product and store cards both
 * sit on CardSurface, which shares one remembered interaction source between the press modifier
 * and its clickable. All remote images go through CardPicture, which turns the image's dominant
 * colour string into a placeholder colour. The product card derives a badge, an unavailable label
 * and a single action slot from its stock, pause, order and price flags. The store card builds
 * optional text pieces and drops each one that is unknown, and inserted values are bidi-isolated
 * so they keep their direction inside localized phrases.
 */
package com.dorlaren.customer.ui.components

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldRingBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.RemoteThumbnail
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.DistanceText
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.data.approximateDistance
import com.dorlaren.customer.data.toTelHref
import com.dorlaren.customer.ui.effects.dorlarenCardShadow
import com.dorlaren.customer.ui.effects.dorlarenDesaturate
import com.dorlaren.customer.ui.effects.dorlarenPress

// Customer product, store and category cards. Each takes a display model plus
// callbacks.

/** Maximum lines for a product card title before it truncates. */
private const val PRODUCT_NAME_LINES = 2

/** The image's dominant colour as a placeholder, or null when it can't be
 *  parsed. */
fun CardImage.placeholderColor(): Color? = try {
    // AndroidColor.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on
    // anything it can't read. The catch turns any such failure into null, so the thumbnail simply
    // gets no placeholder colour and composition does not fail.
    Color(AndroidColor.parseColor(dominantColor))
} catch (e: Throwable) {
    null
}

/** A card image through `RemoteThumbnail`, with its fallback URL and
 *  placeholder colour. */
@Composable
fun CardPicture(
    image: CardImage,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
) {
    // The caller's modifier is passed straight through, so size and clipping come from the
    // enclosing container. Scale defaults to Crop, which fills the square product tile; store
    // logos pass Fit instead so the whole logo stays visible.
    RemoteThumbnail(
        url = image.url,
        modifier = modifier,
        fallbackUrl = image.fallbackUrl,
        color = image.placeholderColor(),
        contentScale = scale,
    )
}

// region Product card

/**
 * A product card: the picture with an optional status badge at its top-start,
 * a two-line name, an optional store row with distance, the price line and at
 * most one action: call (no price but a phone number), a disabled note (priced
 * but unavailable) or add. Tapping the card opens the product.
 */
@Composable
fun ProductCardView(
    product: ProductCardModel,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    showStoreName: Boolean = true,
    onAdd: () -> Unit = onOpen,
    /**
     * Phone number for the call action; used only when the product has no
     * price.
     */
    phone: String? = null,
    onCall: (String) -> Unit = {},
) {
    val colors = MaterialTheme.dorlarenColors
    // A paused store counts as unavailable even when the item is in stock. This flag desaturates
    // the picture, blocks the add action and selects the disabled note.
    val unavailable = product.storePaused || !product.inStock
    // Only checks that both prices are present. It does not compare them, and it is what decides
    // whether the original price is shown at all.
    val onSale = product.originalPriceMinor != null && product.priceMinor != null
    // The first matching case wins: closed beats out of stock, which beats discount. For example,
    // a sale item that is out of stock in a closed store shows only Closed. A sale with a null
    // discountPercent gets no badge, and a paused but open store gets none either.
    val badge: BadgeKind? = when {
        !product.storeOpen -> BadgeKind.Closed
        !product.inStock -> BadgeKind.Unavailable
        onSale -> product.discountPercent?.let { BadgeKind.Discount }
        else -> null
    }
    // Resolved on every composition even when no disabled note is drawn. If the store is paused
    // and the item is also out of stock, the paused wording wins.
    val unavailableLabel = stringResource(
        if (product.storePaused) R.string.customer_product_card_store_paused
        else R.string.customer_product_card_out_of_stock,
    )
    // Add needs a store that takes orders, a known price and an available item. For example, a
    // priced, in-stock item in a paused store gets no add action.
    val showAdd = product.storeAcceptsOrders && product.priceMinor != null && !unavailable

    // The action controls below have their own clickable, so a tap on them goes to their handler
    // and not to onOpen. A tap anywhere else on the card opens the product.
    CardSurface(modifier = modifier, onClick = onOpen) {
        Column(Modifier.padding(DorlarenSpacing.sm)) {
            // Square, clipped and backed with the image-tile colour, so the placeholder, the
            // desaturated photo and the no-picture icon all keep the same rounded shape.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(DorlarenRadius.image))
                    .background(colors.imageTile),
            ) {
                // Desaturation applies only to a real picture; the NoPicture icon is already drawn
                // in the muted tint.
                if (product.image != null) {
                    CardPicture(
                        image = product.image,
                        modifier = Modifier
                            .fillMaxSize()
                            .then(if (unavailable) Modifier.dorlarenDesaturate() else Modifier),
                    )
                } else {
                    NoPicture(icon = Icons.Outlined.Inventory2)
                }
                // Declared after the picture, so the Box draws the badge on top of it. The
                // discount percent is passed for every badge kind, but only the Discount case is
                // chosen when it is non-null.
                badge?.let {
                    StatusBadge(
                        kind = it,
                        modifier = Modifier.align(Alignment.TopStart).padding(DorlarenSpacing.xs),
                        discountPercent = product.discountPercent,
                    )
                }
            }
            Column(
                Modifier.padding(
                    start = DorlarenSpacing.xs,
                    top = DorlarenSpacing.sm,
                    end = DorlarenSpacing.xs,
                    bottom = DorlarenSpacing.xs,
                ),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            ) {
                Text(
                    product.name,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = PRODUCT_NAME_LINES,
                    overflow = TextOverflow.Ellipsis,
                )
                // Callers pass showStoreName = false to drop the whole row, distance included.
                if (showStoreName) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight with fill = false lets a long store name shrink and ellipsize
                        // so the distance stays visible, without pushing the distance to the far
                        // edge when the name is short.
                        Text(
                            product.storeName,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // The distance is left out when distanceM is null, and then the store name
                        // stands alone in the row.
                        product.distanceM?.let {
                            Text(
                                distanceText(it),
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.textMuted,
                                maxLines = 1,
                            )
                        }
                    }
                }
                // The arguments are positional and follow PriceLine's parameter order: price,
                // original price, sale flag, currency, then modifier.
                PriceLine(
                    product.priceMinor,
                    product.originalPriceMinor,
                    onSale,
                    product.currency,
                    Modifier.fillMaxWidth(),
                )
                // A null or blank phone gives null here, so the call branch can't fire without a
                // usable number. onCall receives the converted tel href, not the raw number.
                val phoneHref = phone?.takeIf { it.isNotBlank() }?.let(::toTelHref)
                // The three branches are tried in order and at most one draws. For example, an
                // unpriced item with a phone number always offers a call, even in a closed store.
                // A priced item in an open, paused store shows the paused note. A priced,
                // out-of-stock item gets the Unavailable badge and an empty slot. An unpriced item
                // with no phone also leaves the slot empty.
                if (product.priceMinor == null && phoneHref != null) {
                    // No price but a phone number: offer a call instead of add.
                    CardAction(
                        text = stringResource(R.string.customer_store_call_store),
                        icon = Icons.Outlined.Phone,
                        onClick = { onCall(phoneHref) },
                    )
                } else if (product.storeAcceptsOrders && product.priceMinor != null &&
                    unavailable && badge != BadgeKind.Unavailable
                ) {
                    // Priced but unavailable: explain why there is no add
                    // action, unless the badge already says it's out of stock.
                    DisabledCardAction(unavailableLabel)
                } else if (showAdd) {
                    // The description embeds the product name, so in a grid of cards each add
                    // control is announced differently even though they all share the same visible
                    // label.
                    CardAction(
                        text = stringResource(R.string.customer_product_card_add),
                        icon = Icons.Filled.Add,
                        contentDescription = stringResource(
                            R.string.customer_product_card_add_aria_label,
                            product.name,
                        ),
                        onClick = onAdd,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the price as current plus struck original, or the price-on-request label. Because
 * onSale is true only when both prices exist, the original price appears exactly when onSale is
 * true. FlowRow wraps the original price onto a second line when the card is too narrow.
 */
@Composable
private fun PriceLine(
    price: Long?,
    originalPrice: Long?,
    onSale: Boolean,
    currency: String,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
    ) {
        if (price != null) {
            // onSale is passed only to CurrentPriceText; the original price is drawn without it.
            CurrentPriceText(price, currency, onSale, MaterialTheme.typography.titleSmall)
            if (originalPrice != null) {
                OriginalPriceText(
                    originalPrice,
                    currency,
                    MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            // No price: show the price-on-request label instead.
            Text(
                stringResource(R.string.customer_product_card_price_on_request),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.dorlarenColors.textSecondary,
            )
        }
    }
}

/**
 * approximateDistance yields kilometres plus an "under" flag. The flag picks the "under" phrase
 * over the "about" phrase, and the kilometre text is formatted by DistanceText before isolation.
 * Being composable, it can only be called during composition.
 */
@Composable
fun distanceText(meters: Int): String {
    // Isolate the formatted distance so it keeps its own direction inside the
    // surrounding phrase.
    val distance = approximateDistance(meters)
    return stringResource(
        if (distance.under) R.string.customer_distance_under else R.string.customer_distance_about,
        bidiIsolate(DistanceText.kilometres(distance.km)),
    )
}

/**
 * Fills the image box and centres a decorative icon. The null description keeps screen readers
 * from announcing an empty image.
 */
@Composable
private fun NoPicture(
    icon: ImageVector,
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(DorlarenSize.iconLarge),
            tint = MaterialTheme.dorlarenColors.textMuted,
        )
    }
}

/** Accessible enabled compact card action: an outlined brand control with icon
 *  and label, never a bare, unlabelled icon. */
@Composable
private fun CardAction(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    val shape = RoundedCornerShape(DorlarenRadius.large)
    // heightIn keeps at least the touch-target height even with one line of small text. clip comes
    // before clickable, so the default click indication stays inside the rounded shape, and the
    // border is drawn on the clipped outline.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(radius = DorlarenRadius.large)
            .clip(shape)
            .border(DorlarenSize.borderOutline, colors.brandLine, shape)
            .clickable(
                onClickLabel = null,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics(mergeDescendants = false) {
                // An override is set only when the caller passes one. The add action passes a
                // name-specific description; the call action passes none and relies on its label.
                if (contentDescription != null) {
                    this.contentDescription = contentDescription
                }
            }
            .padding(horizontal = DorlarenSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative with a null description, so the visible label carries the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(DorlarenSize.iconSmall),
            tint = colors.textBrand,
        )
        // Single line with ellipsis, so a long translation can't grow the slot past its minimum
        // height in a narrow card.
        Text(
            text = text,
            modifier = Modifier.padding(start = DorlarenSpacing.xs),
            color = colors.textBrand,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The action slot as a disabled control: focusable but not clickable, with
 * disabled semantics. The label says why the add action is absent.
 */
@Composable
private fun DisabledCardAction(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.dorlarenColors
    val shape = RoundedCornerShape(DorlarenRadius.large)
    // It has no clickable, so taps fall through to the card and open the product. focusable still
    // lets keyboard and accessibility focus land here, so the reason can be read, and the disabled
    // semantics announce it as unavailable. dorlarenPress is applied with enabled = false.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(enabled = false, radius = DorlarenRadius.large)
            .clip(shape)
            .background(colors.surface2)
            .border(DorlarenSize.border, colors.border, shape)
            .focusable()
            .semantics(mergeDescendants = false) { disabled() }
            .padding(horizontal = DorlarenSpacing.sm),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn in the disabled text colour on surface2, which matches the inactive look of the
        // slot.
        Text(
            text = text,
            color = colors.textDisabled,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The rounded, bordered, shadowed surface behind the product and store cards;
 *  clickable when [onClick] is set. */
@Composable
private fun CardSurface(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The shape is shared by clip and border, so the background and outline follow the same card
    // radius.
    val colors = MaterialTheme.dorlarenColors
    val shape = RoundedCornerShape(DorlarenRadius.card)
    // One remembered source is shared by dorlarenPress and clickable, so the press effect follows
    // the card's own taps; indication is null because dorlarenPress gives the feedback. With no
    // onClick, nothing feeds the source and the card shows no press.
    val interaction = remember { MutableInteractionSource() }
    // clip precedes background and border, so both are rounded. The clickable comes last and
    // reuses the interaction source that dorlarenPress was given.
    Box(
        modifier = modifier
            .dorlarenPress(radius = DorlarenRadius.card, interactionSource = interaction)
            .dorlarenCardShadow(DorlarenRadius.card)
            .clip(shape)
            .background(colors.surface)
            .border(DorlarenSize.border, colors.border, shape)
            .then(
                if (onClick != null) Modifier.clickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.Button,
                    onClick = onClick,
                ) else Modifier,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Content is placed at top-start inside the Box, and the callers fill it with a Column.
        content()
    }
}

// endregion

// region Store card

/**
 * A store card: logo, single-line name with an open/closed badge when the hours
 * are known, type and rating, distance and pickup town, notes and delivery
 * stats. Tapping the card opens the store.
 */
@Composable
fun StoreCardView(
    store: StoreCardModel,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.dorlarenColors
    // storeStats reads string resources, so it runs here during composition; its list then decides
    // whether the bottom stats line is drawn at all.
    val stats = storeStats(store)
    CardSurface(modifier = modifier, onClick = onOpen) {
        Column {
            Row(
                Modifier.padding(DorlarenSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // The logo box is desaturated when the store looks closed. The filter sits on the
                // box itself, so it covers both the logo and the fallback icon.
                Box(
                    Modifier
                        .size(DorlarenSize.storeLogo)
                        .clip(RoundedCornerShape(DorlarenRadius.cardSmall))
                        .background(colors.imageTile)
                        .then(if (store.looksClosed) Modifier.dorlarenDesaturate() else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    // CardPicture returns Unit, which is not null, so the elvis branch runs only
                    // when logo is null and then draws the storefront icon instead.
                    store.logo?.let {
                        CardPicture(
                            image = it,
                            modifier = Modifier.fillMaxSize(),
                            scale = ContentScale.Fit,
                        )
                    } ?: Icon(
                        Icons.Outlined.Storefront,
                        contentDescription = null,
                        modifier = Modifier.size(DorlarenSize.icon),
                        tint = colors.textMuted,
                    )
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // fill = false keeps the open/closed badge right beside a short name,
                        // while a long name still ellipsizes before pushing the badge out.
                        Text(
                            store.name,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // Without known hours there is no open/closed badge.
                        if (store.hoursKnown) {
                            StatusBadge(
                                kind = if (store.looksClosed) BadgeKind.Closed else BadgeKind.Open,
                            )
                        }
                    }
                    // The store type shrinks first, so the rating after the dot stays visible.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            store.storeType,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // The separator is drawn only together with a rating, so a store without
                        // ratings shows no trailing dot.
                        store.rating?.let { rating ->
                            Text(" \u00b7 ", style = MaterialTheme.typography.bodySmall, color = colors.textMuted)
                            RatingDisplayFull(rating = rating.average, reviewCount = rating.count)
                        }
                    }
                    // Approximate distance and pickup town, each shown when
                    // known.
                    val parts = listOfNotNull(
                        store.distanceM?.let { distanceText(it) },
                        store.storeTownName?.let { stringResource(R.string.customer_home_pickup_from_town, it) },
                    )
                    // With both parts known, the line reads the distance phrase, a middle dot,
                    // then the pickup phrase, each isolated on its own. With neither part known,
                    // the whole line is omitted.
                    if (parts.isNotEmpty()) {
                        Text(
                            parts.joinToString(" \u00b7 ") { bidiIsolate(it) },
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.textMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Outside the service area note, unless delivery is paused.
                    if (store.outsideServiceArea && !store.deliveryPaused) {
                        // When delivery is paused, this note is dropped and the stats row shows
                        // the delivery-later text instead.
                        StoreNote(
                            icon = Icons.Outlined.ErrorOutline,
                            text = stringResource(R.string.customer_store_card_outside_area),
                        )
                    }
                    // A closed store with a known opening time says when it
                    // opens; the time is isolated inside the phrase.
                    if (store.looksClosed && store.opensAtTime != null) {
                        // Shown only together with looksClosed, so an open store with a stored
                        // opening time shows no note.
                        StoreNote(
                            icon = Icons.Outlined.Schedule,
                            text = stringResource(
                                R.string.customer_store_card_opens_at_time,
                                bidiIsolate(store.opensAtTime),
                            ),
                        )
                    }
                }
            }
            // The stats line sits below the header row at full width, with the same md side
            // padding, and only when storeStats returned something.
            if (stats.isNotEmpty()) {
                Text(
                    stats.joinToString(" \u00b7 "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = DorlarenSpacing.md,
                            end = DorlarenSpacing.md,
                            bottom = DorlarenSpacing.md,
                        ),
                )
            }
        }
    }
}

/**
 * Returns zero to two strings, with delivery always before minimum order. Paused delivery wins
 * over any fee. A null fee omits the delivery entry, and 0L is shown as free. Any other fee, for
 * example 250 minor units, is formatted through priceText with the store's currency.
 */
@Composable
private fun storeStats(model: StoreCardModel): List<String> {
    // Delivery (paused, free or its fee) and the minimum order, each when
    // known.
    val deliveryText = when {
        model.deliveryPaused -> stringResource(R.string.customer_store_card_delivery_later)
        model.deliveryFeeMinor == null -> null
        model.deliveryFeeMinor == 0L -> stringResource(R.string.customer_store_card_free_delivery)
        else -> stringResource(
            R.string.customer_store_card_delivery_fee,
            priceText(model.deliveryFeeMinor, model.currency),
        )
    }
    // Only null omits the minimum order; a zero minimum is still formatted and shown.
    val minOrderText = model.minOrderMinor?.let {
        stringResource(
            R.string.customer_store_card_min_order,
            priceText(it, model.currency),
        )
    }
    return listOfNotNull(deliveryText, minOrderText)
}

/** A small icon-and-text note under the store title. */
@Composable
private fun StoreNote(icon: ImageVector, text: String) {
    // The icon and text share the secondary text colour. The text has no line limit, so a long
    // note wraps instead of truncating.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(DorlarenSize.iconSmall),
            tint = MaterialTheme.dorlarenColors.textSecondary,
        )
        Text(
            text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.dorlarenColors.textSecondary,
        )
    }
}

// endregion

// region Category tile

/**
 * A category tile: a round, gold-ringed image (photo, else illustration, else a
 * placeholder icon), then the single-line name and a muted store count beneath.
 * Tapping the tile opens the category.
 */
@Composable
fun CategoryTileView(
    category: CategoryTileModel,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes before dorlarenPress and clickable, so the press area matches the rounded
    // tile. Unlike the cards, the tile uses no CardSurface, so it has no border or shadow.
    val colors = MaterialTheme.dorlarenColors
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        modifier = modifier
            .clip(RoundedCornerShape(DorlarenRadius.medium))
            .dorlarenPress()
            .clickable(onClickLabel = null, role = Role.Button, onClick = onOpen),
    ) {
        // A circle clipped to the tile size, with a gold ring drawn by goldRingBrush at the
        // emphasis border width.
        Box(
            Modifier
                .size(DorlarenSize.categoryTile)
                .clip(CircleShape)
                .background(colors.surface2)
                .border(
                    BorderStroke(DorlarenSize.borderEmphasis, goldRingBrush()),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The photo wins over the illustration, which wins over the placeholder icon. Only the
            // photo fills the circle; the illustration is sized down and uses Fit.
            if (category.image != null) {
                CardPicture(image = category.image, modifier = Modifier.fillMaxSize())
            } else if (category.illustration != null) {
                // The illustration at a fraction of the tile, with its small
                // variant as the fallback.
                RemoteThumbnail(
                    url = category.illustration.url,
                    modifier = Modifier.size(DorlarenSize.categoryTile * 0.62f),
                    fallbackUrl = category.illustration.smallUrl,
                    contentScale = ContentScale.Fit,
                )
            } else {
                // The same decorative box icon as the product NoPicture, so both empty states look
                // alike.
                Icon(
                    Icons.Outlined.Inventory2,
                    contentDescription = null,
                    modifier = Modifier.size(DorlarenSize.iconLarge),
                    tint = colors.textMuted,
                )
            }
        }
        // fillMaxWidth with centred alignment keeps the name centred under the circle even when it
        // is shorter than the tile.
        Text(
            category.name,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
        // The count text from storeCountText is bidi-isolated, so its number keeps its direction
        // in right-to-left layouts.
        Text(
            bidiIsolate(storeCountText(category.storeCount)),
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            color = colors.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// endregion
