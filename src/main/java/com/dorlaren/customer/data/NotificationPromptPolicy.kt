package com.dorlaren.customer.data

/**
 * When to ask for notification permission, kept out of the screen so it can be tested on its own.
 * Whether the app has already asked is kept in [memory].
 */
class NotificationPromptPolicy(
    private val system: NotificationSystem,
    private val memory: NotificationPromptMemory,
) {

    /**
     * After an order is placed: asks only when the system can ask, notifications are off and the
     * app has not asked before. Returns true exactly when the caller should request permission.
     */
    fun askAfterOrderPlaced(): Boolean =
        if (system.asksPermission && !system.areEnabled() && !memory.asked) {
            // Recorded before returning, so a later placed order does not ask again.
            memory.asked = true
            true
        } else {
            false
        }

    /**
     * True when notifications are off and either the app already asked or the system cannot ask.
     */
    fun wasRefused(): Boolean =
        !system.areEnabled() && (memory.asked || !system.asksPermission)

    /**
     * Notifications row tapped: asks when not yet asked or when the system can still ask again;
     * otherwise opens Settings. Returns true exactly when the caller should request permission.
     */
    fun askOnRowTapped(): Boolean =
        if (system.asksPermission && !system.areEnabled() && (!memory.asked || system.canAskAgain())) {
            // Marked on every ask, so wasRefused reports a refusal if this request is declined.
            memory.asked = true
            true
        } else {
            // Every false path opens Settings, including when notifications are already on.
            system.openSettings()
            false
        }
}
