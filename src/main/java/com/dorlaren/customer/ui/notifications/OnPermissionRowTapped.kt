/*
 * Adapts a NotificationPermission into a () -> Unit, so each invoke calls its onRowTapped.
 */
package com.dorlaren.customer.ui.notifications

import com.dorlaren.customer.ui.NotificationPermission

internal class OnPermissionRowTapped(private val permission: NotificationPermission) : () -> Unit {
    override fun invoke() = permission.onRowTapped()
}
