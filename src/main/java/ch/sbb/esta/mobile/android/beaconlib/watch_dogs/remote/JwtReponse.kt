/*
 * Carries a token response that Moshi decodes, pairing each JSON key with a property through @Json
 * names.
 */
package ch.sbb.esta.mobile.android.beaconlib.watch_dogs.remote

import com.squareup.moshi.Json

/**
 * The names must match the server keys exactly, including the hyphenated not-before-policy.
 */
data class JwtReponse(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "expires_in")
    val expiresIn: Long,
    @Json(name = "refresh_expires_in")
    val refreshExpiresIn: Long,
    @Json(name = "refresh_token")
    val refreshToken: String,
    @Json(name = "token_type")
    val tokenType: String,
    @Json(name = "not-before-policy")
    val notBeforePolicy: Long,
    @Json(name = "session_state")
    val sessionState: String,
    @Json(name = "scope")
    val scope: String
)
