/*
 * Customer sign-in payload whose JSON session_token field is exposed as sessionToken to satisfy
 * the shared SignInResult interface.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.auth.SessionResponse
import com.dorlaren.core.auth.SignInResult
import com.dorlaren.core.auth.UserResponse
import kotlinx.serialization.Serializable

@Serializable
data class CustomerSigninResponse(
    val session_token: String,
    override val session: SessionResponse,
    override val user: UserResponse,
) : SignInResult {
    override val sessionToken: String get() = session_token
}
