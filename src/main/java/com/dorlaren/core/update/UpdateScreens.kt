/*
 * Draws two update prompts in Compose: a full-screen page offering only an update button, and a
 * card banner offering update or postponement. Neither keeps state of its own. Each forwards
 * button taps to the callbacks passed in, so the caller decides what updating or dismissing does
 * and when each prompt appears. Both share the same update action label and use the theme spacing
 * and size tokens.
 */
package com.dorlaren.core.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.dorlaren.core.R
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard

/**
 * Unlike the banner, this screen takes no dismiss callback, so the only action it exposes is the
 * update button.
 */
@Composable
fun UpdateRequiredScreen(onUpdateClick: () -> Unit) {
    // Surface supplies the background and content colour behind the column, which is centered on
    // both axes.
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative: contentDescription is null so screen readers skip it and
            // announce the title text instead.
            Icon(
                imageVector = Icons.Filled.SystemUpdate,
                contentDescription = null,
                modifier = Modifier
                    .padding(bottom = DorlarenSpacing.lg)
                    .size(DorlarenSize.iconLarge),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = stringResource(R.string.core_update_required_title),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // The small top gap keeps the body close to the title, while the larger xxl bottom gap
            // sets the button apart from the text.
            Text(
                text = stringResource(R.string.core_update_required_body),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
            )
            // The button is full width with only a minimum height, so it can still grow if the
            // label wraps.
            Button(
                onClick = onUpdateClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = DorlarenSize.buttonLarge),
            ) {
                Text(text = stringResource(R.string.core_update_action))
            }
        }
    }
}

/**
 * This is the inline variant: it adds a second button that hands postponement to onDismiss.
 */
@Composable
fun UpdateAvailableBanner(
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        // The column is top-arranged and start-aligned, so the title, update button and later
        // button stack down the card's left edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.core_update_available_title),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The DorlarenSize.touch minimum keeps each text button a full-size tap target despite
            // its short label.
            TextButton(
                onClick = onUpdateClick,
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
            ) {
                Text(text = stringResource(R.string.core_update_action))
            }
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
            ) {
                Text(text = stringResource(R.string.core_update_later))
            }
        }
    }
}
