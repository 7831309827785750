/*
 * Tests MainActivity under Robolectric through the calls it makes to Dart and its answers. Covered
 * are the status bar colour and plugin registration at start, and the resending of a notification
 * payload until Dart answers success. Also covered are the inclusive_channel queries, the signed
 * client assertion, and the state pushes caused by location and Bluetooth broadcasts.
 */
package ch.sbb.inclusive

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.util.Base64
import android.view.accessibility.AccessibilityManager
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.flutter.embedding.engine.dart.DartExecutor
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set by start and kept so that tests can pause or resume the activity, or reach it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun start(intent: Intent? = null): DartExecutor {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller.get().getFlutterEngine().dartExecutor
    }

    /**
     * Returns only the method names, in call order, of the calls the app made on a channel.
     */
    private fun DartExecutor.sent(channel: String = "inclusive_channel") = invocations(channel).map { it.method }

    @Test
    fun startSetsTheStatusBarRegistersThePluginsAndPushesTheInitialState() {
        val dart = start()
        val activity = controller.get()

        assertEquals(activity.getColor(R.color.almostTransparentRed), activity.window.statusBarColor)
        // With no notification payload, these three state pushes are the only calls at start.
        assertEquals(listOf("location_enabled_changed", "network_enabled_changed", "bluetooth_enabled_changed"), dart.sent())
        // One call per plugin channel shows that all three plugins are registered; the ML pause
        // answers false since init was never sent.
        assertEquals(true, dart.send("beacon_lib_plugin", "stopScanning", null).value)
        assertEquals(true, dart.send("piano_analytics", "sendEvents", emptyList<Any>()).value)
        assertEquals(false, dart.send("sbb_ml_yolo", "pause", null).value)
    }

    @Test
    fun notificationPayloadIsSentOnEachResumeUntilDartAnswersSuccess() {
        val dart = start(Intent("SELECT_NOTIFICATION").putExtra("payload", "train 12"))
        val first = dart.invocations("inclusive_channel").single { it.method == "from_notification" }
        assertEquals("train 12", first.arguments)

        // An error answer leaves the payload pending, so the next resume sends it again.
        first.result.error("failed", null, null)
        controller.pause().resume()
        val second = dart.invocations("inclusive_channel").filter { it.method == "from_notification" }
        assertEquals(2, second.size)

        // After a success, the next resume sends nothing more, so the count stays 2.
        second.last().result.success(null)
        controller.pause().resume()
        assertEquals(2, dart.sent().count { it == "from_notification" })
    }

    @Test
    fun inclusiveChannelAnswersItsCallsAndRefusesOthers() {
        val dart = start()
        // Enabling the AccessibilityManager shadow is what makes isTalkBackActivated answer true.
        shadowOf(controller.get().getSystemService(AccessibilityManager::class.java)).setEnabled(true)

        assertEquals(true, dart.send("inclusive_channel", "isTalkBackActivated", null).value)
        assertEquals(true, dart.send("inclusive_channel", "getNotificationsEnabled", null).value)
        val sensorState = dart.send("inclusive_channel", "checkSensorState", null)
        // checkSensorState answers exactly once, with null.
        assertEquals(1, sensorState.count)
        assertNull(sensorState.value)
        // 6 is the three pushes from start plus three more sent while these queries were answered.
        assertEquals(6, dart.sent().size)
        assertTrue(dart.send("inclusive_channel", "unknown", null).notImplemented)
    }

    @Test
    fun clientAssertionIsSignedWithTheAppKeyForTheAudience() {
        val dart = start()
        val token = dart.send("inclusive_channel", "getClientAssertion", "https://sso.example/token").value as String

        val settings = Properties().apply {
            // This is the same resource that ClientAssertion loads, reached by absolute path from
            // another package.
            MainActivityTest::class.java.getResourceAsStream("/auth/jwt/client_assertion.properties")!!.use { load(it) }
        }
        val keyFactory = KeyFactory.getInstance("RSA")
        val privateKey = keyFactory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(settings.getProperty("privateKey"), Base64.DEFAULT))) as RSAPrivateCrtKey
        // The public key is rebuilt from the CRT private key's modulus and public exponent, so no
        // separate public key is needed.
        val publicKey = keyFactory.generatePublic(RSAPublicKeySpec(privateKey.modulus, privateKey.publicExponent)) as RSAPublicKey
        // verify also checks the signature, the expiry and that the audience matches.
        val jwt = JWT.require(Algorithm.RSA256(publicKey, null)).withAudience("https://sso.example/token").build().verify(token)

        // RS256 comes from the signing algorithm, and issuer and subject both equal the clientId
        // setting.
        assertEquals(listOf("RS256", "inclusive-android", "inclusive-android"), listOf(jwt.algorithm, jwt.issuer, jwt.subject))
        assertTrue(jwt.expiresAt.after(jwt.issuedAt))
        // A second assertion, here for audience a, carries a different jti.
        assertNotEquals(jwt.id, JWT.decode(dart.send("inclusive_channel", "getClientAssertion", "a").value as String).id)
    }

    @Test
    fun locationAndBluetoothBroadcastsReachDart() {
        val dart = start()
        val activity = controller.get()

        activity.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        // Broadcast receivers run on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle()

        // drop(3) skips the pushes from start; the two broadcasts together yield the same three
        // methods again.
        assertEquals(listOf("location_enabled_changed", "network_enabled_changed", "bluetooth_enabled_changed"), dart.sent().drop(3))
    }
}
