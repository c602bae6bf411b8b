package com.dorlaren.customer.data

/**
 * Remembers whether the app has already asked for notification permission.
 */
interface NotificationPromptMemory {
    /**
     * NotificationPromptPolicy only ever sets this to true, never back to false.
     */
    var asked: Boolean
}
