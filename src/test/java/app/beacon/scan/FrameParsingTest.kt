/*
 * Feeds raw advertisement frames through the app's iBeacon, Kontakt and Eddystone parsers and
 * BeaconFactory, checking the fields of each resulting beacon type. It also checks that the
 * Kontakt TLM parser returns no beacon but passes telemetry to its watch dog callback.
 */
package app.beacon.scan

import ch.sbb.esta.mobile.android.beaconlib.beacon.BeaconFactory
import ch.sbb.esta.mobile.android.beaconlib.beacon.EddystoneBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.UnknownBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.KontaktTelemetry
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback
import org.altbeacon.beacon.Beacon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Frames

@RunWith(RobolectricTestRunner::class)
class FrameParsingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val parsers = listOf(IBeaconParser(), KontaktBeaconParser(), DefaultBeaconParser())

    /**
     * Every call uses the same device address, and the !! fails the test when no parser accepts
     * the frame.
     */
    private fun create(frame: ByteArray, name: String? = null) =
        BeaconFactory.create(Frames.parse(parsers, frame, Frames.device(context, "00:11:22:33:44:55", name))!!)

    @Test
    fun framesOfEachKindBecomeTheirBeacons() {
        val iBeacon = create(Frames.iBeacon) as IBeacon
        assertEquals(listOf("e2c56db5-dffb-48d2-b060-d0f5a71096e0", "1", "2", -59),
            listOf(iBeacon.uuid, iBeacon.major, iBeacon.minor, iBeacon.tx))

        // The Kontakt frame is given a device name, and the same frame with BAD_UIC_NAME becomes
        // an UnknownBeacon below, so the fields checked here depend on that name.
        val kontakt = create(Frames.kontakt, Frames.KONTAKT_NAME) as KontaktBeacon
        assertEquals(listOf("abcdef", 4, 2, 100, "61", "85", "A12"), listOf(kontakt.uid, kontakt.firmwareVersionMajor,
            kontakt.firmwareVersionMinor, kontakt.batteryLevel, kontakt.uic.constructionCode, kontakt.uic.countryCode,
            kontakt.beaconLocation))
        // the tx power code -4 at byte 12 is read as -69
        assertEquals(-69, Frames.parse(parsers, Frames.kontakt, Frames.device(context, "00:11:22:33:44:55"))!!.txPower)

        assertEquals("0102030405060708", (create(Frames.eddystone) as EddystoneBeacon).eid)

        assertTrue(create(Frames.kontakt, Frames.BAD_UIC_NAME) is UnknownBeacon)
    }

    @Test
    fun kontaktTelemetryIsReportedToTheWatchDogOnly() {
        val reported = mutableListOf<Tlm>()
        val parser = KontaktTlmParser()
        parser.addWatchDogCallback(object : WatchDogCallback {
            override fun reportTlm(tlm: Tlm) { reported.add(tlm) }
            override fun reportBeacon(beacon: Beacon) {}
        })

        // fromScanData yields null for both frames, so this parser never produces a ranged beacon
        // itself.
        assertNull(parser.fromScanData(Frames.kontaktTlm, -70, Frames.device(context, "00:11:22:33:44:55"), 1000L))
        assertNull(parser.fromScanData(Frames.kontakt, -70, Frames.device(context, "00:11:22:33:44:55"), 1000L))

        // single() requires that only the TLM frame, not the Kontakt advertisement, reached the
        // callback.
        val telemetry = reported.single() as KontaktTelemetry
        // The address comes from the device and the timestamp 1000 from the fromScanData argument;
        // the battery, light and temperature values come from the frame.
        assertEquals(listOf("00:11:22:33:44:55", 1000, 87, 12, -5),
            listOf(telemetry.address, telemetry.timestamp, telemetry.batteryLevel, telemetry.lightSensor, telemetry.temperature))
    }
}
