/*
 * Maps each account notice to the string resource that holds its message text.
 */
package com.dorlaren.customer.ui.account

import androidx.annotation.StringRes
import com.dorlaren.customer.R

enum class AccountNotice(@StringRes val message: Int) {
    EmailLinked(R.string.customer_link_email_success),
    EmailChanged(R.string.customer_link_email_change_success),
    AccountDeleted(R.string.customer_account_delete_success),
}
