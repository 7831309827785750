/*
 * Runs scanning end to end against a local beacon-management server. It checks that the single
 * JSON batch posted carries the iBeacon, Kontakt and Kontakt telemetry frames that were ranged.
 */
package ch.sbb.esta.mobile.android.beaconlib.watch_dogs

import beaconmanagement.BeaconManagementServer
import ch.sbb.inclusive.MainActivity
import com.google.gson.JsonParser
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Frames
import testing.rangeFrames

@RunWith(RobolectricTestRunner::class)
class WatchDogTest {
    @Test
    fun framesSeenWhileRangingArePostedToTheServer() {
        val server = BeaconManagementServer(0)
        // WatchDog.baseUrl reads this system property before watchdog.properties, pointing Prod at
        // the local server.
        System.setProperty("watchdog.Prod.baseUrl", server.baseUrl())
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dart = activity.getFlutterEngine().dartExecutor
            dart.send("beacon_lib_plugin", "startScanning", emptyMap<String, Any>())
            BeaconManager.getInstanceForApplication(activity).rangeFrames(activity,
                mapOf(Frames.iBeacon to null, Frames.kontakt to Frames.KONTAKT_NAME, Frames.kontaktTlm to null))
            dart.send("beacon_lib_plugin", "stopScanning", null)

            val deadline = System.currentTimeMillis() + 10_000
            // The post happens on the watch dog's executor thread, so the test polls for up to 10
            // s for a body.
            while (server.bodies.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            // single() also requires that the frames arrived in exactly one post.
            val frames = JsonParser.parseString(server.bodies.single()).asJsonObject
            assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", frames["ibeaconFrames"].asJsonArray.single().asJsonObject["uuid"].asString)
            assertEquals("abcdef", frames["kontaktBeaconFrames"].asJsonArray.single().asJsonObject["uid"].asString)
            assertEquals(87, frames["kontaktTelemetryFrames"].asJsonArray.single().asJsonObject["batteryLevel"].asInt)
        } finally {
            // Cleared in finally so the override does not leak into other tests in the same JVM.
            System.clearProperty("watchdog.Prod.baseUrl")
            server.stop()
        }
    }
}
