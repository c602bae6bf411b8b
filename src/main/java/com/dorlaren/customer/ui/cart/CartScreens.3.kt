package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.ui.components.BadgeKind
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.StatusBadge
import com.dorlaren.customer.ui.effects.dorlarenPress

private val CartPictureSize = 64.dp

// One cart row: store logo and status, a delete button, and the delete confirmation dialog.
@Composable
private fun CartCard(
    model: CartCardModel,
    deleting: Boolean,
    onOpen: () -> Unit,
    onDelete: (String) -> Unit,
) {
    val colors = MaterialTheme.dorlarenColors
    // Keyed on cartId so a pending confirmation resets to false if this slot is reused for a
    // different cart, yet survives recreation for the same cart.
    var confirmDelete by rememberSaveable(model.cartId) { mutableStateOf(false) }
    // The store name in the label tells screen-reader users which cart each delete button removes.
    val deleteLabel = stringResource(R.string.customer_carts_delete_cart_aria, model.storeName)
    InfoCard {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // Modifier order matters: clip comes before the press effect and clickable so their
            // feedback stays inside the rounded shape. The weight gives this area all the width
            // the fixed-size delete button leaves.
            Row(
                Modifier
                    .weight(1f)
                    .heightIn(min = DorlarenSize.touch)
                    .clip(RoundedCornerShape(DorlarenRadius.medium))
                    .dorlarenPress()
                    .clickable(role = Role.Button, onClick = onOpen),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // Fit keeps the whole logo visible inside the square box instead of cropping it.
                PictureBox(
                    image = model.logo,
                    modifier = Modifier.size(CartPictureSize),
                    scale = ContentScale.Fit,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                    Text(model.storeName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    val isOpenNow = model.isOpenNow
                    if (isOpenNow == null) {
                        // No open/closed status: show the unavailable message instead of a badge.
                        Text(
                            stringResource(R.string.customer_carts_store_unavailable),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.dangerText,
                        )
                    } else {
                        // Stats and the below-minimum tag appear only when the open status is
                        // known.
                        StatusBadge(if (isOpenNow) BadgeKind.Open else BadgeKind.Closed)
                        Text(
                            cartStats(model),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        if (model.belowMinimum) {
                            Text(
                                stringResource(R.string.customer_carts_below_minimum_tag),
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.warningText,
                            )
                        }
                    }
                }
            }
            // Disabled while a delete is in progress, so no new confirmation can be opened for
            // this cart until it ends.
            IconButton(
                onClick = { confirmDelete = true },
                modifier = Modifier.size(DorlarenSize.touch).dorlarenPress(!deleting),
                enabled = !deleting,
            ) {
                DeleteIcon(contentDescription = deleteLabel)
            }
        }
    }

    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.customer_carts_delete_confirm_title),
            description = stringResource(R.string.customer_carts_delete_confirm_description),
            confirmText = stringResource(R.string.customer_carts_delete_cart_action),
            onConfirm = {
                onDelete(model.cartId)
                confirmDelete = false
            },
            onCancel = { confirmDelete = false },
        )
    }
}
