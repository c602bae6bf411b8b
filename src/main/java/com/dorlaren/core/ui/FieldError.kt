/*
 * Builds a full-width modifier for a form field that carries its error text.
 */
package com.dorlaren.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics

fun fieldErrorModifier(errorText: String?): Modifier {
    // Null means no error, so no error semantics are attached.
    if (errorText == null) return Modifier.fillMaxWidth()
    return Modifier.fillMaxWidth().semantics(mergeDescendants = false) {
        error(errorText)
    }
}
