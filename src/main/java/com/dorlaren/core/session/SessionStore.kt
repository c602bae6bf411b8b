/*
 * Keeps the signed-in session, user fields, language, theme and an installation id in
 * SharedPreferences. Setters write to preferences with apply and then push the new value into
 * matching StateFlows, so observers update without waiting for the disk write. saveSession and
 * clearSession change the session keys as a group under the instance lock. Subclasses can add
 * their own keys to clearing and react afterwards through the two open hooks.
 */
package com.dorlaren.core.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dorlaren.core.theme.ThemePreference
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class SessionStore(context: Context, secureFileName: String, fallbackFileName: String) {
    /**
     * If the encrypted store cannot be created for any reason, a plain private file is used
     * instead, and values saved earlier in the encrypted file are not read from it.
     */
    protected val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            secureFileName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        context.getSharedPreferences(fallbackFileName, Context.MODE_PRIVATE)
    }

    /**
     * Property initializers run in declaration order, so prefs must stay above this line; a blank
     * stored token counts as signed out.
     */
    private val _signedIn = MutableStateFlow(!sessionToken.isNullOrBlank())
    val signedIn: StateFlow<Boolean> = _signedIn.asStateFlow()

    var sessionToken: String?
        get() = prefs.getString(KEY_SESSION_TOKEN, null)
        set(value) {
            prefs.edit().putString(KEY_SESSION_TOKEN, value).apply()
            // Setting null or a blank string marks the user signed out.
            _signedIn.value = !value.isNullOrBlank()
        }

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()

    var userEmail: String?
        get() = prefs.getString(KEY_USER_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_USER_EMAIL, value).apply()

    var regionId: String?
        get() = prefs.getString(KEY_REGION_ID, null)
        set(value) = prefs.edit().putString(KEY_REGION_ID, value).apply()

    /**
     * The elvis covers the nullable return type of getString; either way, an unset key yields
     * DEFAULT_LANGUAGE.
     */
    private val _preferredLanguageFlow = MutableStateFlow(
        prefs.getString(KEY_PREFERRED_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    )
    val preferredLanguageFlow: StateFlow<String> = _preferredLanguageFlow.asStateFlow()

    /**
     * Reads the flow rather than preferences, so a value seeded by startWithLanguage is visible
     * even though nothing was stored.
     */
    var preferredLanguage: String
        get() = _preferredLanguageFlow.value
        set(value) {
            prefs.edit().putString(KEY_PREFERRED_LANGUAGE, value).apply()
            _preferredLanguageFlow.value = value
        }

    /** True once a preferred language has been stored on this device. */
    val hasSavedLanguage: Boolean get() = prefs.contains(KEY_PREFERRED_LANGUAGE)

    /** Seeds the in-memory language flow with [code] while no language has been stored yet. */
    protected fun startWithLanguage(code: String) {
        // Only the in-memory flow changes, so hasSavedLanguage stays false until a language is
        // written.
        if (!hasSavedLanguage) _preferredLanguageFlow.value = code
    }

    private val _themePreference = MutableStateFlow(
        ThemePreference.fromStorage(prefs.getString(KEY_THEME_PREFERENCE, null))
    )
    val themePreference: StateFlow<ThemePreference> = _themePreference.asStateFlow()

    fun setThemePreference(value: ThemePreference) {
        prefs.edit().putString(KEY_THEME_PREFERENCE, value.storageValue).apply()
        _themePreference.value = value
    }

    var sessionId: String?
        get() = prefs.getString(KEY_SESSION_ID, null)
        set(value) = prefs.edit().putString(KEY_SESSION_ID, value).apply()

    val isLoggedIn: Boolean get() = !sessionToken.isNullOrBlank()

    /** Stable per-install identifier; generated on first use and kept across sign-outs. */
    fun getOrCreateInstallationId(): String {
        // A blank stored id is treated as missing and replaced with a fresh random UUID.
        prefs.getString(KEY_INSTALLATION_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALLATION_ID, id).apply()
        return id
    }

    @Synchronized
    fun saveSession(
        token: String,
        sessionId: String,
        userId: String,
        email: String,
        regionId: String,
        preferredLanguage: String,
        alsoSave: SharedPreferences.Editor.() -> Unit = {}
    ) {
        // Everything, including keys added through alsoSave, goes into one editor, so a single
        // apply writes them together.
        val editor = prefs.edit()
        editor.putString(KEY_SESSION_TOKEN, token)
            .putString(KEY_SESSION_ID, sessionId)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_REGION_ID, regionId)
            .putString(KEY_PREFERRED_LANGUAGE, preferredLanguage)
        editor.alsoSave()
        editor.apply()
        // Keep the StateFlows in sync with the saved session.
        _preferredLanguageFlow.value = preferredLanguage
        _signedIn.value = true
    }

    @Synchronized
    fun clearSessionIfCurrent(token: String) {
        // Comparing with the stored token means a caller holding an older token cannot clear a
        // session saved after it.
        if (sessionToken == token) clearSession()
    }

    @Synchronized
    fun clearSession() {
        // Language, theme and installation id are left in place; only session and user keys are
        // removed.
        val editor = prefs.edit()
            .remove(KEY_SESSION_TOKEN)
            .remove(KEY_SESSION_ID)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_EMAIL)
            .remove(KEY_REGION_ID)
        removeAppSessionKeys(editor)
        editor.apply()
        // The hook runs after the edit is applied and before signedIn turns false, so collectors
        // see false only after it has finished.
        onSessionCleared()
        _signedIn.value = false
    }

    @Synchronized
    fun updateEmailIfCurrent(token: String, email: String) {
        // Same token guard as clearSessionIfCurrent: the email is written only while that session
        // is still current.
        if (sessionToken == token) userEmail = email
    }

    /**
     * Both hooks do nothing here; subclasses override them to clear or react to their own data.
     */
    protected open fun onSessionCleared() {}
    protected open fun removeAppSessionKeys(editor: SharedPreferences.Editor) {}

    companion object {
        const val DEFAULT_LANGUAGE = "ar"

        /**
         * These strings are the stored key names; renaming one makes data saved under the old name
         * unreachable.
         */
        private const val KEY_SESSION_TOKEN = "session_token"
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_REGION_ID = "region_id"
        private const val KEY_PREFERRED_LANGUAGE = "preferred_language"
        private const val KEY_THEME_PREFERENCE = "theme_preference"
        private const val KEY_INSTALLATION_ID = "installation_id"
    }
}
