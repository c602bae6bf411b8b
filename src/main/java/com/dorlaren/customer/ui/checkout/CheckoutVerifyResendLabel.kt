/*
 * Chooses the text for the verification resend control inside a row. It shows the plain resend
 * label once verifyRemaining reports zero, and otherwise a pluralised countdown.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R

@Composable
internal fun RowScope.CheckoutVerifyResendLabel(remaining: MutableIntState) {
    val secs = verifyRemaining(remaining)
    // Any value other than exactly zero takes the countdown branch.
    val label = if (secs == 0) {
        stringResource(R.string.customer_checkout_verify_resend_button)
    } else {
        // secs picks the plural form, and formatCount(secs) supplies the shown number; for
        // example, 5 selects the plural text and fills it with 5.
        pluralStringResource(R.plurals.customer_checkout_verify_resend_countdown, secs, formatCount(secs))
    }
    Text(label)
}
