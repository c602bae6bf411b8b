package com.dorlaren.customer.ui.checkout

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.dorlaren.core.ui.fieldErrorModifier
import com.dorlaren.customer.ui.components.ScreenTitle

/**
 * The heading at the top of a form step's page; the same look as a [ScreenTitle].
 */
@Composable
fun StepHeading(text: String, modifier: Modifier = Modifier) = ScreenTitle(text, modifier)

/**
 * A full-width outlined form field with a [label]. A non-null [errorText] marks the field as in
 * error and is shown under it in place of [helperText]; both are announced with the field.
 */
@Composable
fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    errorText: String? = null,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    singleLine: Boolean = true,
    helperText: String? = null,
    modifier: Modifier = Modifier,
) {
    // The error wins over the helper, so only one line of supporting text shows at a time.
    val supporting = errorText ?: helperText
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        // Full width, with error semantics only while there is an error.
        modifier = fieldErrorModifier(errorText).then(modifier),
        enabled = enabled,
        label = { Text(label) },
        supportingText = supporting?.let { { Text(it) } },
        isError = errorText != null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        singleLine = singleLine,
    )
}
