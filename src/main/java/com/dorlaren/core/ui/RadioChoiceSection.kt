package com.dorlaren.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing

/**
 * A titled single-choice list: one radio row per entry of [choices], in list order, with
 * [selected] checked. Tapping a row calls [onSelect] with its choice; the section keeps no
 * selection of its own. [description] sits under the title and [notice] under the rows, each
 * only when given.
 */
@Composable
fun <T> RadioChoiceSection(
    title: String,
    choices: List<T>,
    selected: T,
    labelOf: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    notice: String? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        SectionHeading(title, Modifier.semantics { heading() })
        description?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // One group, so accessibility services announce the rows as a set of radio buttons.
        Column(Modifier.fillMaxWidth().selectableGroup()) {
            choices.forEach { choice ->
                val isSelected = choice == selected
                // The whole row is the radio target; the button inside only shows the state.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = DorlarenSize.touch)
                        .selectable(selected = isSelected, role = Role.RadioButton, onClick = { onSelect(choice) }),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                ) {
                    RadioButton(selected = isSelected, onClick = null)
                    Text(
                        text = labelOf(choice),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
        notice?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
