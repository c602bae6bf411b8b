/*
 * Retrofit interface for three auth calls: reading the session, requesting a one-time code and
 * signing out, which returns the raw response.
 */
package com.dorlaren.core.auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit definition of the auth endpoints.
 */
interface AuthApi {
    @GET("v1/auth/session")
    suspend fun getSession(): SessionInfoResponse

    @POST("v1/auth/otp/request")
    suspend fun requestOtp(@Body body: OtpRequest): OtpRequestResponse

    @POST("v1/auth/signout")
    suspend fun signOut(): Response<Unit>
}
