package ch.sbb.esta.mobile.android.beaconlib.watch_dogs.remote

import j9.e_2

/**
 * Serialized names are snake_case, except not-before-policy, whose hyphens rule it out as a Kotlin
 * identifier.
 */
data class JwtReponse(
    @e_2(name = "access_token")
    val accessToken: String,
    @e_2(name = "expires_in")
    val expiresIn: Long,
    @e_2(name = "refresh_expires_in")
    val refreshExpiresIn: Long,
    @e_2(name = "refresh_token")
    val refreshToken: String,
    @e_2(name = "token_type")
    val tokenType: String,
    @e_2(name = "not-before-policy")
    val notBeforePolicy: Long,
    @e_2(name = "session_state")
    val sessionState: String,
    @e_2(name = "scope")
    val scope: String
)
