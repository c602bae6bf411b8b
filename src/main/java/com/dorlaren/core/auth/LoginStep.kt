/*
 * The two stages of the code sign-in flow: email entry, then code entry.
 */
package com.dorlaren.core.auth

enum class LoginStep { EMAIL, OTP }
