package com.dorlaren.core.auth

import android.content.SharedPreferences
import com.dorlaren.core.session.SessionStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * The ordered steps of email-code sign-in and of sign-out.
 *
 * Verification runs in a fixed order, with per-call hooks injected by the caller:
 *   - [beforeSave]  runs after the code is verified and before the session is stored;
 *   - [alsoSave]    writes into the SAME editor as the session fields, so its values are
 *                   stored in the same write as the token;
 *   - [afterSave]   runs after the session is stored; a thrown [afterSave] still
 *                   reports `Result.failure`, but the session is already saved.
 *
 * With [accountLanguageWins] the stored language is the account's preferred language;
 * otherwise the language already held by the session is kept.
 *
 * Sign-out always wipes the local data and session: a failing server call does not block
 * it, and on cancellation the wipe runs under [NonCancellable] before the cancellation
 * is rethrown.
 */
class EmailCodeSignIn(
    private val api: AuthApi,
    val session: SessionStore,
    private val purpose: String,
    private val defaultRegionId: String,
    private val accountLanguageWins: Boolean = true,
) {
    suspend fun requestCode(
        email: String,
        preferredLanguage: String = SessionStore.DEFAULT_LANGUAGE,
    ): Result<OtpRequestResponse> = try {
        Result.success(
            api.requestOtp(
                OtpRequest(
                    email = email.trim(),
                    region_id = session.regionId ?: defaultRegionId,
                    purpose = purpose,
                    preferred_language = preferredLanguage,
                ),
            ),
        )
    } catch (cause: CancellationException) {
        // Cancellation is rethrown, not wrapped, because CancellationException is an Exception and
        // the catch below would otherwise turn a cancelled coroutine into a failure result.
        throw cause
    } catch (error: Exception) {
        Result.failure(error)
    }

    suspend fun <T : SignInResult> verifyCode(
        email: String,
        code: String,
        verify: suspend (email: String, code: String) -> T,
        beforeSave: suspend () -> Unit = {},
        alsoSave: (SharedPreferences.Editor, T) -> Unit = { _, _ -> },
        afterSave: suspend (T) -> Unit = {},
    ): Result<T> = try {
        // The trimmed email is also what gets stored when the account has no email.
        val cleanEmail = email.trim()
        val cleanCode = code.trim()
        // verify gets trimmed values, so " 123456 " is checked as "123456".
        val response = verify(cleanEmail, cleanCode)
        // Reached only when verify returned; if verify throws, nothing is stored and the caller
        // gets a failure.
        beforeSave()
        // All session fields and the caller's extra writes go through one saveSession call.
        session.saveSession(
            token = response.sessionToken,
            sessionId = response.session.id,
            userId = response.user.id,
            email = response.user.email ?: cleanEmail,
            regionId = response.session.region_id,
            preferredLanguage = if (accountLanguageWins) {
                response.user.preferred_language
            } else {
                // Keeps the language already held by the session, so a previously chosen language
                // survives sign-in.
                session.preferredLanguage
            },
        ) { alsoSave(this, response) }
        afterSave(response)
        Result.success(response)
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        Result.failure(error)
    }

    /**
     * Every path that returns gives Result.success; errors are swallowed and only cancellation
     * propagates, after the wipe.
     */
    suspend fun signOut(
        unregisterDevice: suspend () -> Unit = {},
        clearLocalData: suspend () -> Unit = {},
    ): Result<Unit> {
        try {
            unregisterDevice()
        } catch (cause: CancellationException) {
            // NonCancellable lets the suspending wipe finish inside a coroutine that is already
            // cancelled; without it, the first suspension point here would throw again.
            withContext(NonCancellable) {
                clearLocalData()
                session.clearSession()
            }
            throw cause
        } catch (_: Exception) {
            // Without a successful unregistration the server call is skipped; only the
            // local wipe runs.
            runCatching { clearLocalData() }
            session.clearSession()
            return Result.success(Unit)
        }

        try {
            api.signOut()
        } catch (cause: CancellationException) {
            withContext(NonCancellable) {
                clearLocalData()
                session.clearSession()
            }
            throw cause
        } catch (_: Exception) {
            // A failed server sign-out does not block the local wipe below.
        }

        try {
            // Runs even if the server could not revoke the session.
            clearLocalData()
        } catch (cause: CancellationException) {
            withContext(NonCancellable) {
                clearLocalData()
                session.clearSession()
            }
            throw cause
        } catch (_: Exception) {
            // The wipe is tried once more together with clearing the session, and success is still
            // reported.
            runCatching { clearLocalData() }
            session.clearSession()
            return Result.success(Unit)
        }

        return try {
            session.clearSession()
            Result.success(Unit)
        } catch (cause: CancellationException) {
            withContext(NonCancellable) {
                clearLocalData()
                session.clearSession()
            }
            throw cause
        } catch (_: Exception) {
            clearLocalData()
            session.clearSession()
            Result.success(Unit)
        }
    }
}
