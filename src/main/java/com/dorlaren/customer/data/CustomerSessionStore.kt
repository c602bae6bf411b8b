/*
 * Adds customer-specific values to the shared session store, all kept in its preferences:
 * preferred language, selected town, a guest id, a registered device id and whether notification
 * permission was asked. At construction, the device locale's language code goes to the base class.
 * The language is then read back through the base class's preferred-language value. Writes go
 * through apply, so they reach disk asynchronously, but reads made afterwards through the same
 * preferences return the new values.
 */
package com.dorlaren.customer.data

import android.content.Context
import android.content.SharedPreferences
import com.dorlaren.core.session.SessionStore
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class CustomerSessionStore(
    context: Context,
    deviceLocale: Locale = Locale.getDefault(),
) : SessionStore(
    context = context,
    secureFileName = SECURE_FILE_NAME,
    fallbackFileName = FALLBACK_FILE_NAME,
) {
    init {
        startWithLanguage(AppLanguage.forDevice(deviceLocale).code)
    }

    /**
     * Any stored code that AppLanguage.fromCode does not recognise maps to Arabic, so observers
     * always receive a language.
     */
    val language: Flow<AppLanguage> = preferredLanguageFlow
        .map { code -> AppLanguage.fromCode(code) ?: AppLanguage.Arabic }

    val currentLanguage: AppLanguage
        get() = AppLanguage.fromCode(preferredLanguage) ?: AppLanguage.Arabic

    fun setLanguage(value: AppLanguage) {
        preferredLanguage = value.code
    }

    /**
     * Seeded from the stored value once at construction, then kept in step only by setTownId.
     */
    private val _townId = MutableStateFlow(prefs.getString(KEY_TOWN_ID, null))
    val townId: StateFlow<String?> = _townId.asStateFlow()

    fun setTownId(value: String?) {
        prefs.edit().apply {
            if (value == null) remove(KEY_TOWN_ID) else putString(KEY_TOWN_ID, value)
        }.apply()
        // The flow is updated straight after the edit, so observers see the new town before the
        // asynchronous write finishes.
        _townId.value = value
    }

    /**
     * Synchronized so that two first reads at once cannot each generate and return a different id.
     * After the first read, the stored id is returned every time.
     */
    @get:Synchronized
    val guestId: String
        get() {
            val existing = prefs.getString(KEY_GUEST_ID, null)
            if (existing != null) return existing
            val generated = UUID.randomUUID().toString().lowercase()
            prefs.edit().putString(KEY_GUEST_ID, generated).apply()
            return generated
        }

    var registeredDeviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) {
            prefs.edit().apply {
                if (value == null) remove(KEY_DEVICE_ID) else putString(KEY_DEVICE_ID, value)
            }.apply()
        }

    // Also drops the registered device id when the session keys are removed.
    override fun removeAppSessionKeys(editor: SharedPreferences.Editor) {
        editor.remove(KEY_DEVICE_ID)
    }

    /**
     * Reads as false until something sets it, so a fresh install counts as not yet asked.
     */
    val notificationPrompt: NotificationPromptMemory = object : NotificationPromptMemory {
        override var asked: Boolean
            get() = prefs.getBoolean(KEY_NOTIFICATION_ASKED, false)
            set(value) {
                prefs.edit().putBoolean(KEY_NOTIFICATION_ASKED, value).apply()
            }
    }

    private companion object {
        const val SECURE_FILE_NAME = "customer_secure_session"
        const val FALLBACK_FILE_NAME = "customer_session_fallback"

        const val KEY_TOWN_ID = "town_id"
        const val KEY_GUEST_ID = "guest_id"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_NOTIFICATION_ASKED = "notification_permission_asked"
    }
}
