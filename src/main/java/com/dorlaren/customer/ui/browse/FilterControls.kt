/*
 * Draws the search filter controls: a sideways row of quick toggle chips led by a Filters chip
 * with the active count, a panel for sort, category, price, availability and minimum rating, and a
 * row of removable tags for applied filters. None of these holds filter state: each chip reports
 * the new value through a callback, and the caller passes the updated values back in on the next
 * composition. sortLabelRes maps each SearchSort to its label resource for the panel's sort chips.
 * ToneChip and ChoiceChip are the shared chip shapes, ToneChip picking its selected colours from a
 * FilterTone.
 */
package com.dorlaren.customer.ui.browse

import androidx.annotation.StringRes
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.SearchSort
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.effects.dorlarenPress

/** The minimum-rating choices the panel offers, besides "any". */
private val MIN_RATING_CHOICES = listOf(3, 4)

/** The label of [sort] in the sort choices and the sort tag. */
@StringRes
internal fun sortLabelRes(sort: SearchSort): Int =
    when (sort) {
        // The when has no else, so a new SearchSort value fails to compile until it gets a label
        // here.
        SearchSort.Default -> R.string.customer_search_sort_default
        SearchSort.Nearest -> R.string.customer_search_sort_nearest
        SearchSort.Cheapest -> R.string.customer_search_sort_cheapest
        SearchSort.Priciest -> R.string.customer_search_sort_priciest
        SearchSort.Rating -> R.string.customer_search_sort_rating
        SearchSort.Newest -> R.string.customer_search_sort_newest
    }

/**
 * The quick filter row: the Filters button, with the number of applied filters, that opens the
 * sort and filter panel, then one toggle chip each for open now, delivers to my town, on sale and
 * pickup. [showDiscountChip] offers the on-sale chip, which applies to products only.
 */
@Composable
internal fun SearchFilterRow(
    activeCount: Int,
    onFilterClick: () -> Unit,
    openNow: Boolean,
    onOpenNow: (Boolean) -> Unit,
    deliversToTown: Boolean,
    onDeliversToTown: (Boolean) -> Unit,
    showDiscountChip: Boolean,
    hasDeals: Boolean,
    onHasDeals: (Boolean) -> Unit,
    acceptsPickup: Boolean,
    onAcceptsPickup: (Boolean) -> Unit,
) {
    // The label is read outside the semantics block because stringResource is composable and can't
    // be called inside it.
    val rowLabel = stringResource(R.string.customer_search_filter_row_label)
    // The row scrolls sideways when the chips don't fit the width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = rowLabel }
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chip is shown selected whenever any filter is applied; for example activeCount 2
        // gives the count label filled with formatCount(2), and 0 gives the plain label,
        // unselected. Tapping only calls onFilterClick, and showing the panel is up to the caller.
        FilterChip(
            selected = activeCount > 0,
            onClick = onFilterClick,
            label = {
                Text(
                    if (activeCount > 0) {
                        stringResource(R.string.customer_search_filters_button_count, formatCount(activeCount))
                    } else {
                        stringResource(R.string.customer_search_filters_button)
                    },
                )
            },
            leadingIcon = {
                Icon(FilterGlyphs.sliders, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize))
            },
            modifier = Modifier.dorlarenPress(),
        )
        // Each quick chip passes its own tone, so open now, delivery, deals and pickup each get
        // their own colours when on.
        ToneChip(stringResource(R.string.customer_search_filter_open_now), openNow, FilterTone.Open, onOpenNow)
        ToneChip(stringResource(R.string.customer_search_filter_delivers_to_town), deliversToTown, FilterTone.Delivers, onDeliversToTown)
        // When the on-sale chip is left out, the pickup chip moves up next to the delivery chip.
        if (showDiscountChip) {
            ToneChip(stringResource(R.string.customer_search_filter_has_discount), hasDeals, FilterTone.Deal, onHasDeals)
        }
        ToneChip(stringResource(R.string.customer_search_filter_accepts_pickup), acceptsPickup, FilterTone.Pickup, onAcceptsPickup)
    }
}

/** One on/off filter chip; when on it takes its [tone]'s colours and a check mark. */
@Composable
private fun ToneChip(
    label: String,
    selected: Boolean,
    tone: FilterTone,
    onChange: (Boolean) -> Unit,
) {
    val colors = MaterialTheme.dorlarenColors
    // The tone picks a pair of colours: the first fills the selected chip, the second colours its
    // label and check mark.
    val (container, content) =
        when (tone) {
            FilterTone.Default -> colors.brandSoft to colors.textBrand
            FilterTone.Open -> colors.chipOpen to colors.chipOpenOn
            FilterTone.Delivers -> colors.chipDelivers to colors.chipDeliversOn
            FilterTone.Deal -> colors.chipDeal to colors.chipDealOn
            FilterTone.Pickup -> colors.chipPickup to colors.chipPickupOn
        }
    // The click sends the opposite of the selected value; if the caller does not store it, the
    // chip stays as it was.
    FilterChip(
        selected = selected,
        onClick = { onChange(!selected) },
        label = { Text(label) },
        leadingIcon =
            if (selected) {
                { Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize)) }
            } else {
                // Without a check mark the unselected chip keeps its plain look.
                null
            },
        colors =
            FilterChipDefaults.filterChipColors(
                selectedContainerColor = container,
                selectedLabelColor = content,
                selectedLeadingIconColor = content,
            ),
        modifier = Modifier.dorlarenPress(),
    )
}

/**
 * The sort and filter panel, shown under the filter row while [visible]: the sort, the category
 * and the price range when given, availability when [FilterPanelState.availableOnly] is not null,
 * and the minimum rating when [FilterPanelState.showMinRating]. Every choice applies at once; the
 * closing button shows the result count when it is known.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FilterSortPanel(
    state: FilterPanelState,
    actions: FilterPanelActions,
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    categories: List<CategoryTileModel>? = null,
    selectedCategoryId: String? = null,
    onSelectCategory: (String?) -> Unit = {},
    price: PriceFilterState? = null,
    onPriceRangeChange: (Double?, Double?) -> Unit = { _, _ -> },
) {
    // When hidden, nothing is composed; every value shown here lives with the caller, so reopening
    // shows the same choices.
    if (!visible) return
    val colors = MaterialTheme.dorlarenColors
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // Marked as a heading so screen readers can jump to the panel.
        Text(
            text = stringResource(R.string.customer_search_panel_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        PanelLabel(stringResource(R.string.customer_search_sort_label))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            // The offered sorts come from the state, and a chip is selected when it equals
            // state.sort.
            state.sortOptions.forEach { sort ->
                ChoiceChip(stringResource(sortLabelRes(sort)), sort == state.sort) { actions.setSort(sort) }
            }
        }
        // A null list hides the whole category group; an empty list still shows the All chip.
        if (categories != null) {
            PanelLabel(stringResource(R.string.customer_search_filter_category_label))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                // All is selected when no category id is chosen, and choosing it sends null.
                ChoiceChip(stringResource(R.string.customer_search_filter_category_all), selectedCategoryId == null) {
                    onSelectCategory(null)
                }
                categories.forEach { category ->
                    ChoiceChip(category.name, category.id == selectedCategoryId) { onSelectCategory(category.id) }
                }
            }
        }
        // The price group shows only when the caller passes a price state, with the applied bounds
        // and currency handed to the slider.
        if (price != null) {
            PanelLabel(stringResource(R.string.customer_search_price_range_label))
            PriceRangeSlider(
                appliedMin = price.min,
                appliedMax = price.max,
                currency = price.currency,
                onChange = onPriceRangeChange,
            )
        }
        // A null value hides the availability row; otherwise the value is the switch's checked
        // state.
        state.availableOnly?.let { on ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.customer_search_filter_available_only),
                    style = MaterialTheme.typography.bodyLarge,
                    color = colors.textPrimary,
                )
                // The switch passes its new checked value straight to setAvailableOnly.
                Switch(checked = on, onCheckedChange = actions::setAvailableOnly)
            }
        }
        // The rating group shows only when the state asks for it.
        if (state.showMinRating) {
            PanelLabel(stringResource(R.string.customer_search_filter_min_rating_label))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                // Any is selected when no minimum is set, and choosing it sends null.
                ChoiceChip(stringResource(R.string.customer_search_filter_min_rating_any), state.minRating == null) {
                    actions.setMinRating(null)
                }
                // With the choices 3 and 4, the chips read the option label filled with
                // formatCount(3) and formatCount(4); a chip is selected when minRating equals its
                // number.
                MIN_RATING_CHOICES.forEach { stars ->
                    ChoiceChip(
                        stringResource(R.string.customer_search_filter_min_rating_option, formatCount(stars)),
                        state.minRating == stars,
                    ) { actions.setMinRating(stars) }
                }
            }
        }
        // The count is named only once it is known.
        val showLabel =
            state.resultCount?.let { stringResource(R.string.customer_search_filters_show_count, formatCount(it)) }
                ?: stringResource(R.string.customer_search_filters_show)
        // Choices are already applied as they are made, so this button only hides the panel by
        // calling onVisibleChange with false.
        PrimaryAction(
            showLabel,
            { onVisibleChange(false) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The small secondary-coloured label above each group of the panel.
 */
@Composable
private fun PanelLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.dorlarenColors.textSecondary,
    )
}

/** One single-choice chip of the panel. */
@Composable
private fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Only one chip per group should be selected; that rule comes from the selected values the
    // callers pass, not from the chip.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = Modifier.dorlarenPress(),
    )
}

/**
 * The applied-filter tags: sort, category and price, each removable on its own, then "clear all".
 * A null label hides its tag; with no tag shown the row draws nothing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ActiveTags(
    categoryLabel: String?,
    onClearCategory: () -> Unit,
    priceLabel: String?,
    onClearPrice: () -> Unit,
    clearAllLabel: String,
    onClearAll: () -> Unit,
    sortLabel: String?,
    onClearSort: () -> Unit,
) {
    // The order is sort, category, then price, as the tag rules list them.
    val tags = listOfNotNull(
        sortLabel?.let { it to onClearSort },
        categoryLabel?.let { it to onClearCategory },
        priceLabel?.let { it to onClearPrice },
    )
    // With no tags the clear-all button is hidden too, so the row takes no space.
    if (tags.isEmpty()) return
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalArrangement = Arrangement.Center,
    ) {
        // Tapping anywhere on a tag clears that filter; the close icon is decorative and has no
        // description of its own.
        tags.forEach { (label, onClear) ->
            InputChip(
                selected = true,
                onClick = onClear,
                label = { Text(label) },
                trailingIcon = {
                    Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(InputChipDefaults.IconSize))
                },
                shape = RoundedCornerShape(DorlarenRadius.large),
                colors = InputChipDefaults.inputChipColors(selectedContainerColor = Color.Transparent),
                modifier = Modifier.dorlarenPress(),
            )
        }
        // Clear all always comes after the tags, and its label is passed in by the caller.
        TextButton(onClick = onClearAll, modifier = Modifier.dorlarenPress()) {
            Text(clearAllLabel, color = MaterialTheme.dorlarenColors.textBrand)
        }
    }
}
