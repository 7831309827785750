/*
 * Lets beacon-handling code be tested without a radio, using fixed advertisement frames and
 * Robolectric devices with an optional name. parse always passes RSSI -70 and timestamp 1000 to
 * fromScanData. rangeFrames drives a BeaconManager the way the library would after scanning
 * starts: it turns each frame into a beacon and hands them all to the single ranging notifier.
 */
package testing

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.MonitorNotifier
import org.robolectric.Shadows.shadowOf

/**
 * Raw advertisement bytes (flags, then the beacon's data structure) standing in for the radio.
 */
object Frames {
    private val flags = bytes(0x02, 0x01, 0x06)

    /** iBeacon e2c56db5-dffb-48d2-b060-d0f5a71096e0, major 1, minor 2, measured power -59. */
    val iBeacon = flags + bytes(0x1a, 0xff, 0x4c, 0x00, 0x02, 0x15,
        0xe2, 0xc5, 0x6d, 0xb5, 0xdf, 0xfb, 0x48, 0xd2, 0xb0, 0x60, 0xd0, 0xf5, 0xa7, 0x10, 0x96, 0xe0,
        0x00, 0x01, 0x00, 0x02, 0xc5)

    /** Kontakt firmware 4.2, battery 100, tx power code -4 (byte 12), unique id "abcdef". */
    val kontakt = flags + bytes(0x0f, 0x16, 0x6a, 0xfe, 0x02, 0x00, 0x04, 0x02, 0x64, 0xfc) + "abcdef".toByteArray()

    /** Eddystone EID 0102030405060708. */
    val eddystone = flags + bytes(0x0d, 0x16, 0xaa, 0xfe, 0x30, 0xee, 1, 2, 3, 4, 5, 6, 7, 8)

    /** Kontakt telemetry: basic system health (timestamp 1000, battery 87), sensors (light 12, -5 °C). */
    val kontaktTlm = flags + bytes(0x0f, 0x16, 0x6a, 0xfe, 0x03,
        0x06, 0x01, 0xe8, 0x03, 0x00, 0x00, 0x57, 0x03, 0x05, 0x0c, 0xfb)

    const val KONTAKT_NAME = "618512345678A12"
    /**
     * The two names differ only in their twelfth character, 8 against 0.
     */
    const val BAD_UIC_NAME = "618512345670A12"

    /**
     * toByte keeps the low eight bits, so values written above 127, such as 0xc5, become negative
     * bytes (-59).
     */
    fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /**
     * The !! throws NullPointerException if the context offers no BluetoothManager. The name is
     * set through the Robolectric shadow, so this works only under Robolectric.
     */
    fun device(context: Context, address: String, name: String? = null): BluetoothDevice =
        context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address).also {
            shadowOf(it).setName(name)
        }

    /** Parses the frame with the first of the parsers that takes it, as the library's scan does. */
    fun parse(parsers: Collection<BeaconParser>, frame: ByteArray, device: BluetoothDevice): Beacon? =
        parsers.firstNotNullOfOrNull { it.fromScanData(frame, -70, device, 1000L) }
}

/**
 * Plays the library's part after startScanning: the monitored region is entered, each frame is
 * parsed by the parsers that the scanner set on the BeaconManager, and the beacons are ranged.
 */
fun BeaconManager.rangeFrames(context: Context, frames: Map<ByteArray, String?>) {
    // single throws unless exactly one monitoring notifier, the scanner, is registered, and the
    // ranging call below has the same rule.
    val scanner = monitoringNotifiers.single()
    scanner.didDetermineStateForRegion(MonitorNotifier.INSIDE, null)
    // beaconParsers is read only after the region is entered, so parsers set during that call are
    // the ones used. The index is one hex digit of the address, so up to ten frames get distinct
    // addresses. Frames that no parser takes are dropped but still use up an index. ByteArray keys
    // compare by identity, so equal frames in separate arrays stay separate entries.
    val beacons = frames.entries.mapIndexedNotNull { index, (frame, name) ->
        Frames.parse(beaconParsers, frame, Frames.device(context, "00:11:22:33:44:0$index", name))
    }
    rangingNotifiers.single().didRangeBeaconsInRegion(beacons, null)
}
