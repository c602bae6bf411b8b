package com.dorlaren.core.auth

/**
 * The outcome of a sign-in: the session that was created, its token and the
 * signed-in user.
 */
interface SignInResult {
    val session: SessionResponse
    /**
     * Held here because SessionResponse has no field for the token.
     */
    val sessionToken: String
    val user: UserResponse
}
