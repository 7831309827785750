/*
 * Reloads the settings on every call, decodes the Base64 PKCS#8 key into an RSA private key and
 * signs a short-lived assertion with it, so each call yields a newly issued token.
 */
package auth.jwt

import android.util.Base64
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Instant
import java.util.Properties
import java.util.UUID

/**
 * Builds the signed JWT with which the app asserts its client identity to an audience. The client
 * id and the RS256 private key are settings in client_assertion.properties beside this class.
 */
class ClientAssertion {

    fun buildAssertion(audience: String): String {
        val settings = Properties().apply {
            // The relative resource name resolves inside this class's package, and the !! turns a
            // missing resource into a NullPointerException.
            ClientAssertion::class.java.getResourceAsStream("client_assertion.properties")!!.use { load(it) }
        }
        val clientId = settings.getProperty("clientId")
        val keySpec = PKCS8EncodedKeySpec(Base64.decode(settings.getProperty("privateKey"), Base64.DEFAULT))
        val privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec) as RSAPrivateKey
        val now = Instant.now()
        // Issuer and subject are both the client id, and the random jti makes every assertion
        // distinct. Expiry is issuance plus LIFETIME_SECONDS: issued at second 1000, it expires at
        // second 1060.
        return JWT.create()
            .withIssuer(clientId)
            .withSubject(clientId)
            .withAudience(audience)
            .withJWTId(UUID.randomUUID().toString())
            .withIssuedAt(now)
            .withExpiresAt(now.plusSeconds(LIFETIME_SECONDS))
            .sign(Algorithm.RSA256(null, privateKey))
    }

    companion object {
        private const val LIFETIME_SECONDS = 60L
    }
}
