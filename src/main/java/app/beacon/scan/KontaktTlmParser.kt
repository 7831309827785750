/*
 * Registered on the manager as a beacon parser, but used only to pull telemetry from frames
 * matching the KontaktBeacon layout. KontaktTlmResolver decodes the scan data together with the
 * device address, and any decoded Tlm goes to the watch-dog callback. It never yields a Beacon, so
 * ranging results are unaffected.
 */
package app.beacon.scan

import android.bluetooth.BluetoothDevice

import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.KontaktTlmResolver
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.FrameForWatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconParser

class KontaktTlmParser : BeaconParser(), FrameForWatchDog.TlmForWatchDog {
    /**
     * Set and cleared by BeaconScanner around ranging; while null, decoded telemetry is dropped.
     */
    private var watchDogCallback: WatchDogCallback? = null
    init {
        setBeaconLayout(KontaktBeacon.BeaconLayout)
        setHardwareAssistManufacturerCodes(intArrayOf(KontaktBeacon.Manufacturer))
    }
    override fun addWatchDogCallback(watchDogCallback: WatchDogCallback) {
        this.watchDogCallback = watchDogCallback
    }

    override fun removeWatchDogCallback() {
        this.watchDogCallback = null
    }

    override fun fromScanData(scanData: ByteArray, rssi: Int, device: BluetoothDevice?, timestampMs: Long): Beacon? {
        // decodeTelemetry needs the device address, so a frame without a device is skipped before
        // decoding.
        return if (device == null) {
            null
        } else {
            KontaktTlmResolver.decodeTelemetry(scanData, device.address)?.also {
                reportTlmToWatchDog(it)
            }

            // telemetry is only reported, never returned as a beacon
            null
        }
    }

    override fun reportTlmToWatchDog(tlm: Tlm) {
        watchDogCallback?.reportTlm(tlm)
    }
}
