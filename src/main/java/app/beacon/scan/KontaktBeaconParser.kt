package app.beacon.scan

import android.bluetooth.BluetoothDevice

import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.FrameForWatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconParser

/**
 * Parser for Kontakt beacon frames. The byte at index 12 of the scan data is mapped to another
 * value before parsing, and every parsed beacon is reported to the watch dog.
 */
class KontaktBeaconParser : BeaconParser(), FrameForWatchDog.BeaconForWatchDog {
    private var watchDogCallback: WatchDogCallback? = null

    init {
        setBeaconLayout(KontaktBeacon.BeaconLayout)
        // The manufacturer code 0xfe6a is also the service value the layout matches at bytes 0-1.
        setHardwareAssistManufacturerCodes(intArrayOf(KontaktBeacon.Manufacturer))
    }

    override fun addWatchDogCallback(watchDogCallback: WatchDogCallback) {
        this.watchDogCallback = watchDogCallback
    }

    override fun removeWatchDogCallback() {
        this.watchDogCallback = null
    }

    // Returns a copy of the scan data with the byte at index 12, the power byte that the layout
    // reads (p:7-7), replaced; unknown values become 0.
    private fun rewriteScanData(scanData: ByteArray): ByteArray {
        // Scan data shorter than 13 bytes throws here, before anything is parsed or reported.
        val txPower = when (scanData[12]) {
            (-4).toByte() -> (-69).toByte()
            (-8).toByte() -> (-72).toByte()
            (-12).toByte() -> (-77).toByte()
            (-16).toByte() -> (-81).toByte()
            (-20).toByte() -> (-84).toByte()
            (-30).toByte() -> (-115).toByte()
            (0).toByte() -> (-65).toByte()
            (4).toByte() -> (-59).toByte()
            else -> 0.toByte()
        }
        // The replacement goes into a copy, so the caller's scan data is never modified.
        val scanDataCopy = scanData.clone()
        scanDataCopy[12] = txPower
        return scanDataCopy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as KontaktBeaconParser

        // Parsers with the same layout but different callbacks are unequal; hashCode uses only the
        // parent's value, so equal parsers still share a hash.
        if (watchDogCallback != other.watchDogCallback) return false

        return true
    }

    override fun fromScanData(scanData: ByteArray, rssi: Int, device: BluetoothDevice?, timestampMs: Long): Beacon? {
        // The rewritten copy, not the raw frame, is what the layout parses.
        val scanDataCopy = rewriteScanData(scanData)
        return super.fromScanData(scanDataCopy, rssi, device, timestampMs)?.also {
            reportBeaconToWatchDog(it)
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun reportBeaconToWatchDog(beacon: Beacon) {
        watchDogCallback?.reportBeacon(beacon)
    }
}
