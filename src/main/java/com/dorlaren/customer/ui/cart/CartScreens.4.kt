package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.ui.components.CardPicture
import com.dorlaren.customer.ui.components.deliveryFeeLabel
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.placeholderColor
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.effects.dorlarenPress

// The cart's stats line: item count, items total and delivery-fee label, joined; missing parts are skipped.
@Composable
private fun CartCardModel.cartStats(): String = joinedParts(
    listOfNotNull(
        pluralStringResource(R.plurals.customer_carts_item_count, itemCount, formatCount(itemCount)),
        priceText(itemsTotalMinor, currency),
        deliveryFeeLabel(deliveryPaused, deliveryFeeMinor, currency),
    ),
)

// The cart picture, clipped and backed by the image's placeholder color, with a store-icon fallback when the cart has no image.
@Composable
private fun PictureBox(image: CardImage?, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    val colors = MaterialTheme.dorlarenColors
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(DorlarenRadius.medium))
            .background(image?.placeholderColor() ?: colors.surface2),
        contentAlignment = Alignment.Center,
    ) {
        if (image != null) {
            // The picture fills the clipped box, so the rounded corners and the placeholder
            // background frame it exactly.
            CardPicture(image, Modifier.fillMaxSize(), scale)
        } else {
            // The fallback icon is decorative, so it has no content description and screen readers
            // skip it.
            Icon(
                Icons.Outlined.Storefront,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.icon),
                tint = colors.textMuted,
            )
        }
    }
}

// Confirmation dialog. A destructive variant shows the confirm action in the error color.
@Composable
fun ConfirmDialog(
    title: String,
    description: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    destructive: Boolean = true,
    cancelText: String = stringResource(R.string.customer_confirm_dialog_cancel),
) {
    // A tap outside the dialog or the back gesture calls onCancel, the same path as the cancel
    // button, so callers handle a single cancel outcome.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title) },
        text = { Text(description) },
        confirmButton = {
            TextButton(onConfirm, modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
                // Color.Unspecified makes the text fall back to the button's own content color, so
                // only the destructive variant overrides it.
                Text(confirmText, color = if (destructive) MaterialTheme.dorlarenColors.error else Color.Unspecified)
            }
        },
        dismissButton = {
            TextButton(onCancel, modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
                // When no cancelText is passed, the default label is read from string resources
                // during composition.
                Text(cancelText)
            }
        },
    )
}
