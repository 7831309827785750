/*
 * Checks the beacon_lib_plugin channel. startScanning configures the shared BeaconManager with
 * parsers and scan periods from the config. Ranged frames reach Dart as one beaconsChanged list of
 * typed maps, and stopScanning removes all notifiers. A bad config or an unknown method is
 * refused.
 */
package ch.sbb.beacon_lib_plugin

import app.beacon.scan.DefaultBeaconParser
import app.beacon.scan.IBeaconParser
import app.beacon.scan.KontaktBeaconParser
import ch.sbb.inclusive.MainActivity
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Frames
import testing.rangeFrames

@RunWith(RobolectricTestRunner::class)
class BeaconLibPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.getFlutterEngine().dartExecutor
    private val beaconManager = BeaconManager.getInstanceForApplication(activity)

    @Test
    fun scanningSendsTheRangedBeaconsToDartUntilStopped() {
        val config = mapOf("beaconTypes" to listOf("IBeacon", "Kontakt", "Eddystone"), "foregroundScanPeriod" to 2000,
            "backgroundBetweenScanPeriod" to 60000, "enableWatchDogOnStart" to false)
        assertEquals(true, dart.send("beacon_lib_plugin", "startScanning", config).value)

        // The parsers follow the order of beaconTypes.
        assertEquals(listOf(IBeaconParser::class, KontaktBeaconParser::class, DefaultBeaconParser::class),
            beaconManager.beaconParsers.map { it::class })
        // foregroundScanPeriod 2000 and backgroundBetweenScanPeriod 60000 come from the config;
        // the 0 and 10000 were not given in it.
        assertEquals(listOf(2000L, 0L, 10000L, 60000L), listOf(beaconManager.foregroundScanPeriod,
            beaconManager.foregroundBetweenScanPeriod, beaconManager.backgroundScanPeriod, beaconManager.backgroundBetweenScanPeriod))

        // The clone makes the second Kontakt frame a separate map key, since arrays compare by
        // identity. With the bad UIC name it is expected to produce no entry, leaving three
        // beacons.
        beaconManager.rangeFrames(activity, mapOf(Frames.iBeacon to null, Frames.kontakt to Frames.KONTAKT_NAME,
            Frames.eddystone to null, Frames.kontakt.clone() to Frames.BAD_UIC_NAME))

        val beacons = dart.invocations("beacon_lib_plugin").single { it.method == "beaconsChanged" }.arguments as List<*>
        assertEquals(listOf("IBeacon", "Kontakt", "Eddystone"), beacons.map { (it as Map<*, *>)["beaconType"] })
        val (iBeacon, kontakt, eddystone) = beacons.map { (it as Map<*, *>)["beacon"] as Map<*, *> }
        // Each beacon map carries both the rssi, here -70, and the frame's tx, here -59.
        assertEquals(listOf("e2c56db5-dffb-48d2-b060-d0f5a71096e0", "1", "2", -70, -59),
            listOf("uuid", "major", "minor", "rssi", "tx").map { iBeacon[it] })
        assertEquals(listOf("abcdef", 100, "A12", "00:11:22:33:44:01"), listOf("uid", "batteryLevel", "beaconLocation", "address").map { kontakt[it] })
        // The uic map splits the code into six strings: construction code 61, country code 85,
        // wagon number 1, ids 234 and 567, and check digit 8.
        assertEquals(mapOf("constructionCode" to "61", "countryCode" to "85", "wagonNumber" to "1", "id1" to "234",
            "id2" to "567", "checkDigit" to "8"), kontakt["uic"])
        assertEquals("0102030405060708", eddystone["eid"])

        assertEquals(true, dart.send("beacon_lib_plugin", "stopScanning", null).value)
        assertTrue(beaconManager.rangingNotifiers.isEmpty() && beaconManager.monitoringNotifiers.isEmpty())
    }

    @Test
    fun badConfigAndUnknownMethodsAreRefused() {
        // fromMap casts rather than converts, so a String period throws ClassCastException.
        assertThrows(ClassCastException::class.java) { ScannerConfig.fromMap(mapOf("foregroundScanPeriod" to "1100")) }
        // An Int given for enableMedic is answered with an error over the channel, not an
        // exception.
        assertEquals("error", dart.send("beacon_lib_plugin", "startScanning", mapOf("enableMedic" to 1)).errorCode)
        assertTrue(dart.send("beacon_lib_plugin", "startRanging", null).notImplemented)
    }
}
